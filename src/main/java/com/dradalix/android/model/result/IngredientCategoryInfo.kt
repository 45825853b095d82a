/*
 * A category's selection limits. The secondary constructor copies them from an ingredient, so
 * ingredients with the same category fields give equal infos.
 */
package com.dradalix.android.model.result

import java.util.UUID

/**
 * The category an ingredient belongs to, with how many of its ingredients may be chosen.
 */
data class IngredientCategoryInfo(
    val id: UUID?,
    val name: String,
    val min_selectable: Int,
    val max_selectable: Int,
) {
    constructor(ingredient: OrderRowIngredient) : this(
        ingredient.category_id,
        ingredient.category_name,
        ingredient.min_selectable,
        ingredient.max_selectable,
    )
}
