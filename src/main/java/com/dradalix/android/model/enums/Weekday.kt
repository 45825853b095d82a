/*
 * Week days with their display strings, positioned by the order in which they are declared.
 */
package com.dradalix.android.model.enums

import androidx.annotation.StringRes
import com.dradalix.android.R

/**
 * Days in the order of the Persian week, which starts on Saturday.
 */
enum class Weekday {
    Saturday,
    Sunday,
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday;

    @StringRes
    fun toNameId(): Int = when (this) {
        Saturday -> R.string.weekday_saturday
        Sunday -> R.string.weekday_sunday
        Monday -> R.string.weekday_monday
        Tuesday -> R.string.weekday_tuesday
        Wednesday -> R.string.weekday_wednesday
        Thursday -> R.string.weekday_thursday
        Friday -> R.string.weekday_friday
    }

    companion object {
        /**
         * Always 7, the number of entries.
         */
        val size = entries.size

        /**
         * Position 0 is Saturday and 6 is Friday; anything outside 0..6 throws
         * IndexOutOfBoundsException.
         */
        fun getWeekday(position: Int): Weekday = entries[position]
    }
}
