/*
 * toString gives the name, a dot and the formatted price, or only the price when the name is null
 * or blank.
 */
package com.dradalix.android.model.local

import com.dradalix.android.utility.PriceHelper
import java.util.UUID

/**
 * A size the item dialog offers, shown as its name and price.
 */
data class SizeOption(val id: UUID?, val name: String?, val price: Double) {
    override fun toString(): String =
        listOfNotNull(name?.takeIf { it.isNotBlank() }, PriceHelper.formatPrice(price, true)).joinToString(" · ")
}
