/*
 * An order's history as a list of headers, rows and deals.
 */
package com.dradalix.android.model.local

class History(val rows: List<ListItem>)
