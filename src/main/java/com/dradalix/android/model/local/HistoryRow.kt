/*
 * One order row in the history list, list type 2.
 */
package com.dradalix.android.model.local

import com.dradalix.android.model.result.OrderRow

class HistoryRow(val orderRow: OrderRow) : ListItem(2)
