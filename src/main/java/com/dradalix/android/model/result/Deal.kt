/*
 * Menu deals with a price per order type, their slots, and the item sizes that can fill each slot.
 */
package com.dradalix.android.model.result

import com.dradalix.android.model.enums.OrderType
import java.util.UUID

/**
 * A set of slots sold together for one price; each slot is filled with one of its item sizes.
 */
data class Deal(
    val id: UUID? = null,
    val name: String = "",
    val category_id: UUID? = null,
    val img_full_url: String? = null,
    val eat_in_price: Double = 0.0,
    val take_out_price: Double = 0.0,
    val delivery_price: Double = 0.0,
    val deal_items: List<DealItem> = emptyList(),
) {
    /**
     * The deal's one price for this order type; in the order, OrderRow puts it on the deal's first
     * row and 0 on the others, so the subtotal counts it once per deal count.
     */
    fun getPrice(orderType: OrderType): Double = when (orderType) {
        OrderType.EatIn -> eat_in_price
        OrderType.TakeOut -> take_out_price
        OrderType.Delivery -> delivery_price
    }
}

/**
 * One slot of a deal and the item sizes it may be filled with.
 */
data class DealItem(
    val id: UUID? = null,
    val name: String = "",
    val sizes: List<DealItemSize> = emptyList(),
)

data class DealItemSize(val item: Item = Item(), val size: ItemSize = ItemSize())
