/*
 * The whole menu in one server answer: categories, items and deals.
 */
package com.dradalix.android.model.result

data class Menu(
    val categories: List<Category> = emptyList(),
    val items: List<Item> = emptyList(),
    val deals: List<Deal> = emptyList(),
)
