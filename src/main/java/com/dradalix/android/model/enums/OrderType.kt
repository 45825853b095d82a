/*
 * The three order types, each mapped to a title string and an icon. The when blocks cover every
 * entry, so a new type will not compile until it is given both.
 */
package com.dradalix.android.model.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradalix.android.R

enum class OrderType {
    EatIn,
    TakeOut,
    Delivery;

    @StringRes
    fun toTitleId(): Int = when (this) {
        EatIn -> R.string.order_type_eatin
        TakeOut -> R.string.order_type_takeout
        Delivery -> R.string.order_type_delivery
    }

    @DrawableRes
    fun toImageId(): Int = when (this) {
        EatIn -> R.drawable.ic_order_eatin
        TakeOut -> R.drawable.ic_order_takeout
        Delivery -> R.drawable.ic_order_delivery
    }
}
