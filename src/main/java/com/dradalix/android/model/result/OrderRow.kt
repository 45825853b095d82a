/*
 * Order rows with a display name and the ingredient lists split for showing the customer's
 * changes.
 */
package com.dradalix.android.model.result

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * A row of an order. The rows of one deal share deal_id and group_id; the first carries the deal's
 * price and the others 0, all with the deal's count.
 */
data class OrderRow(
    var id: UUID = UUID.randomUUID(),
    var item_id: UUID? = null,
    var item_name: String? = null,
    var size_id: UUID? = null,
    var size_name: String? = null,
    var count: Int = 1,
    @SerializedName("unit_price") var unitPrice: Double = 0.0,
    var comment: String? = null,
    var deal_id: UUID? = null,
    var group_id: UUID? = null,
    var group: String? = null,
    var ingredients: List<OrderRowIngredient> = emptyList(),
) {
    /**
     * Joins item name and size name with a space and skips a null or blank size: Pizza and Large
     * give Pizza Large, and Pizza with a blank size gives Pizza.
     */
    val fullName: String
        get() = listOfNotNull(item_name, size_name?.takeIf { it.isNotBlank() }).joinToString(" ")

    /**
     * The defaults kept are is_default 1 with a count above 0. The removed ones are defaults at
     * count 0. The added ones are non-defaults above 0, and a non-default at 0 appears in none of
     * the three.
     */
    val defaultIngredients: List<OrderRowIngredient>
        get() = ingredients.filter { it.is_default == 1 && it.count > 0 }

    val addedIngredients: List<OrderRowIngredient>
        get() = ingredients.filter { it.is_default == 0 && it.count > 0 }

    val removedIngredients: List<OrderRowIngredient>
        get() = ingredients.filter { it.is_default == 1 && it.count == 0 }
}
