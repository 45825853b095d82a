package com.dradalix.android.model.local

import com.dradalix.android.model.result.Order

/**
 * One page of the orders history, split by order type.
 */
data class OrderList(
    val eat_in: List<Order>? = null,
    val take_out: List<Order>? = null,
    val delivery: List<Order>? = null,
    val has_more: Boolean = false,
)
