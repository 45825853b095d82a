/*
 * Groups rows in first-seen order: a row without deal_id is keyed by its own id, and deal rows by
 * group_id (or deal_id when that is null). For example, rows [A, D1, B, D2] of one deal give [[A],
 * [D1, D2], [B]].
 */
package com.dradalix.android.ui.viewmodel

import com.dradalix.android.model.result.OrderRow

/**
 * Groups the cart's rows for display: each single item is a group of its own, and the rows of one
 * deal (same group_id) form one group at the place of its first row.
 */
fun groupCartRows(rows: List<OrderRow>): List<List<OrderRow>> {
    val groups = LinkedHashMap<String, MutableList<OrderRow>>()
    rows.forEach { row ->
        val key = if (row.deal_id == null) "row/${row.id}" else "deal/${row.group_id ?: row.deal_id}"
        groups.getOrPut(key) { mutableListOf() }.add(row)
    }
    return groups.values.toList()
}
