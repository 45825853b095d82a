/*
 * Swaps ASCII digits for Persian ones one character at a time, leaving signs and separators, e.g.
 * "-12" becomes "-۱۲".
 */
package com.dradalix.android.utility

object NumberHelper {
    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"

    fun toPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') PERSIAN_DIGITS[it - '0'] else it }.joinToString("")

    fun formatPersianNumber(number: Int): String = toPersianDigits(number.toString())
}
