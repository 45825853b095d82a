/*
 * The ingredient choices of a row, with the limits of their category and per-size prices.
 */
package com.dradalix.android.model.result

import com.dradalix.android.utility.NumberHelper
import java.util.UUID

/**
 * An ingredient of an item, with its category's limits. count is how many the customer wants; a
 * default ingredient starts at 1.
 */
data class OrderRowIngredient(
    val id: UUID? = null,
    val name: String = "",
    var count: Int = 0,
    val price: Double = 0.0,
    /** Price by item size id, where it differs from price. */
    val size_prices: Map<String, Double>? = null,
    val category_id: UUID? = null,
    val category_name: String = "",
    val category_position: Int = 0,
    val ingredient_position: Int = 0,
    val min_selectable: Int = 0,
    val max_selectable: Int = 1,
    val img_full_url: String? = null,
    val is_default: Int = 0,
    val is_spicy: Int = 0,
) {
    /**
     * Looks up the size id as a string in size_prices, and falls back to price when there is no
     * map or no entry.
     */
    fun getPrice(categorySizeId: UUID?): Double = size_prices?.get(categorySizeId.toString()) ?: price

    /**
     * The count is added only when withCount is set and count is above 1, formatted by
     * NumberHelper; a count of 1 shows the name alone.
     */
    fun toName(withCount: Boolean = false): String =
        if (withCount && count > 1) "$name ×${NumberHelper.formatPersianNumber(count)}" else name
}
