/*
 * Builds the on-screen names for orders and tables with Persian digits.
 */
package com.dradalix.android.utility

/**
 * Short labels that name an order or a table on screen.
 */
object OrderContextLabel {
    /**
     * "#12" for the twelfth order of the day; an order without a daily count shows the start of its
     * id. A suffix, when given, follows after a dash.
     */
    fun order(dailyCount: Int, orderId: String, suffix: String?): String {
        // A dailyCount of zero or less falls back to the first 8 characters of orderId. For
        // example, 12 gives "#۱۲".
        val label = if (dailyCount > 0) "#" + NumberHelper.formatPersianNumber(dailyCount) else "#" + orderId.take(8)
        return if (suffix.isNullOrBlank()) label else "$label - $suffix"
    }

    fun table(tableNumber: Int, alias: String?): String {
        val label = "میز " + NumberHelper.formatPersianNumber(tableNumber)
        // For example, table 5 with alias "Patio" gives "میز ۵ (Patio)", and a blank alias gives
        // just "میز ۵".
        return if (alias.isNullOrBlank()) label else "$label ($alias)"
    }
}
