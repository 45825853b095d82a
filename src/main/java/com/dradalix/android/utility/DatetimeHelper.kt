/*
 * Converts between the wire format PATTERN and displayed text. toCalendar parses in the device's
 * time zone, and the formatters render the weekday, the time and the Jalali date. toJalali and
 * fromJalali convert whole days with integer arithmetic only, and jalaliMonthLength finds Esfand's
 * length by a round trip through both.
 */
package com.dradalix.android.utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates travel as text in PATTERN and are shown in the Jalali (Persian) calendar with Persian
 * digits.
 */
object DatetimeHelper {
    const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, which runs from Sunday as 1, so the first entry is
     * Sunday's name.
     */
    private val weekdayNames = arrayOf("یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه")
    /**
     * Days before each Gregorian month in a common year. The leap day is added by the division
     * terms in toJalali.
     */
    private val gregorianDaysBefore = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

    /**
     * Blank or unreadable text gives the current time.
     */
    fun String.toCalendar(): Calendar = Calendar.getInstance().also { calendar ->
        try {
            // parse reads from the start and ignores any trailing text, e.g. a fraction after the
            // seconds. Locale.US keeps the expected digits ASCII.
            SimpleDateFormat(PATTERN, Locale.US).parse(this)?.let { calendar.time = it }
        } catch (_: ParseException) {
        }
    }

    fun toDatetime(calendar: Calendar, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(calendar.time)

    fun formatWeekDay(date: String): String = weekdayNames[date.toCalendar().get(Calendar.DAY_OF_WEEK) - 1]

    fun formatTime(date: String): String = NumberHelper.toPersianDigits(toDatetime(date.toCalendar(), "HH:mm"))

    /**
     * The weekday, the Jalali date and the time, separated by spaces.
     */
    fun formatFull(date: String): String = "${formatWeekDay(date)} ${toDate(date.toCalendar())} ${formatTime(date)}"

    /**
     * The Jalali date, e.g. ۱۴۰۳/۰۱/۰۱.
     */
    fun toDate(calendar: Calendar): String {
        val (year, month, day) = toJalali(calendar)
        return NumberHelper.toPersianDigits("%04d/%02d/%02d".format(Locale.US, year, month, day))
    }

    /**
     * Year, month (1-12) and day of the Jalali date of the calendar's day.
     */
    fun toJalali(calendar: Calendar): IntArray {
        val gy = calendar.get(Calendar.YEAR)
        val gm = calendar.get(Calendar.MONTH) + 1
        // The leap-year terms count up to gy2, which moves past this year only from March on, so
        // this year's 29 February counts only for dates after it.
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
            calendar.get(Calendar.DAY_OF_MONTH) + gregorianDaysBefore[gm - 1]
        // Worked example: 20 March 2024 gives days 1094997. Ninety whole 12053-day blocks make jy
        // 1375, then seven 1461-day blocks make 1403, leaving days 0, which is 1403/01/01.
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // days is now the 0-based day of the Jalali year: below 186 it falls in the six 31-day
        // months, and from 186 on in the 30-day months.
        return if (days < 186) {
            intArrayOf(jy, 1 + days / 31, 1 + days % 31)
        } else {
            intArrayOf(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
        }
    }

    /**
     * The calendar's day set to the given Jalali date; the time of day is kept.
     */
    fun fromJalali(calendar: Calendar, year: Int, month: Int, day: Int): Calendar {
        // Worked example: 1403/01/01 gives days 739330. The steps below reach gy 2024 with days
        // 79, so DAY_OF_YEAR is 80, which is 20 March.
        val jy = year + 1595
        var days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + day +
            if (month < 7) (month - 1) * 31 else (month - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days--
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days++
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The calendar is cloned, so the caller's calendar stays unchanged. YEAR is set before
        // DAY_OF_YEAR so the day is placed within that year.
        return (calendar.clone() as Calendar).apply {
            set(Calendar.YEAR, gy)
            set(Calendar.DAY_OF_YEAR, days + 1)
        }
    }

    /**
     * Any month up to 6, including zero or negative values, gives 31.
     */
    fun jalaliMonthLength(year: Int, month: Int): Int = when {
        month <= 6 -> 31
        month <= 11 -> 30
        // Esfand has 30 days in a leap year: day 30 then stays in the same month.
        else -> if (toJalali(fromJalali(Calendar.getInstance(), year, 12, 30))[1] == 12) 30 else 29
    }
}
