package com.dradalix.android.model.local

import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.Item

/**
 * An item or a deal of the menu with the names of the categories above it, root first.
 */
data class ItemPath(
    val paths: List<String>,
    val item: Item? = null,
    val deal: Deal? = null,
)
