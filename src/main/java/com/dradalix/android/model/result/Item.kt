/*
 * Menu items with their sizes, per-type prices and ingredient choices. getFirstAvailablePrice
 * skips sizes priced 0 or less: take-out prices 0, 45000 and 52000 give 45000, and an item with no
 * sizes gives 0.
 */
package com.dradalix.android.model.result

import com.dradalix.android.model.enums.OrderType
import java.util.UUID

data class Item(
    val id: UUID? = null,
    val name: String = "",
    val category_id: UUID? = null,
    val img_full_url: String? = null,
    val sizes: List<ItemSize> = emptyList(),
    val ingredients: List<OrderRowIngredient> = emptyList(),
) {
    /**
     * The price of the first size sold for this order type, or 0 when none is.
     */
    fun getFirstAvailablePrice(orderType: OrderType): Double =
        sizes.map { it.getPrice(orderType) }.firstOrNull { it > 0 } ?: 0.0
}

/**
 * A size of an item with its price for each order type. A price of 0 means not sold for that type.
 */
data class ItemSize(
    val id: UUID? = null,
    val name: String? = null,
    val eat_in_price: Double = 0.0,
    val take_out_price: Double = 0.0,
    val delivery_price: Double = 0.0,
) {
    /**
     * A price of 0 is returned as it is; callers such as getFirstAvailablePrice decide that it
     * means not sold.
     */
    fun getPrice(orderType: OrderType): Double = when (orderType) {
        OrderType.EatIn -> eat_in_price
        OrderType.TakeOut -> take_out_price
        OrderType.Delivery -> delivery_price
    }
}
