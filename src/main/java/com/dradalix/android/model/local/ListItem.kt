package com.dradalix.android.model.local

/**
 * A row of an order's history list: 1 a header, 2 an order row, 3 a deal.
 */
abstract class ListItem(val type: Int)
