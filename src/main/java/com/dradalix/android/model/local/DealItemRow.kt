package com.dradalix.android.model.local

import com.dradalix.android.model.result.DealItemSize
import com.dradalix.android.model.result.OrderRow
import java.util.UUID

/**
 * One slot of a deal being filled: the sizes it may take and the row chosen for it, if any.
 */
data class DealItemRow(
    val id: UUID?,
    val name: String,
    val sizes: List<DealItemSize>,
    var orderRow: OrderRow? = null,
)
