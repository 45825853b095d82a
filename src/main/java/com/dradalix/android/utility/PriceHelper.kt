/*
 * Formats an amount as a whole-number string with grouped Persian digits, optionally followed by
 * the unit word.
 */
package com.dradalix.android.utility

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Prices are whole tomans, shown with grouped Persian digits and, when asked, the unit.
 */
object PriceHelper {
    private const val UNIT = "تومان"

    fun formatPrice(price: Double, withUnit: Boolean): String {
        // "#,##0" drops the fraction with DecimalFormat's default half-even rounding, and US
        // symbols make the grouping mark ',' before it is swapped, e.g. 12500.5 gives "12,500",
        // then "۱۲٬۵۰۰".
        val grouped = DecimalFormat("#,##0", DecimalFormatSymbols(Locale.US)).format(price).replace(',', '٬')
        val text = NumberHelper.toPersianDigits(grouped)
        return if (withUnit) "$text $UNIT" else text
    }
}
