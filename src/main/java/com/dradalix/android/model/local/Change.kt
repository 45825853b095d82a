package com.dradalix.android.model.local

import com.dradalix.android.model.result.OrderRow

/**
 * One saved version of an order, as the server keeps it: what changed, when, and the rows then.
 */
data class Change(
    val title: String = "",
    val created_at: String = "",
    val order_rows: List<OrderRow> = emptyList(),
)
