/*
 * Converts dates between epoch milliseconds and text patterns, always with the English locale, so
 * month names and parsing do not change with the device language. Most methods format in the
 * device's default time zone. convertMillisToDateWithSuffix formats in UTC instead, so the same
 * millis can show a different day there. Ordinal output such as "22nd" is built by pairing a day
 * of the month with getDayNumberSuffix.
 */
package com.sollario.readerui.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    @Throws(ParseException::class)
    fun formatDateFromToDate(selectedDate: Any, originalPattern: String = "yyyy/MM/dd", targetPattern: String = "yyyy-MM-dd"): String {
        val targetFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        return when (selectedDate) {
            is Long -> targetFormat.format(Date(selectedDate))
            is String -> SimpleDateFormat(originalPattern, Locale.ENGLISH).parse(selectedDate)?.let { targetFormat.format(it) } ?: targetFormat.format(Date(System.currentTimeMillis()))
            else -> targetFormat.format(Date(System.currentTimeMillis()))
        }
    }

    fun convertMillisToDateWithSuffix(millis: Long): String {
        // UTC is set on both formats so the day number and the month/year come from the same
        // calendar date whatever the device zone is.
        val dayFormat = SimpleDateFormat("d", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val day = dayFormat.format(Date(millis)).toInt()
        val suffix = getDayNumberSuffix(day)
        val monthYearFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return "${day}${suffix}${monthYearFormat.format(Date(millis))}"
    }

    fun convertMillisToDate(millis: Long, targetPattern: String = "yyyy/MM/dd"): String {
        val targetFormat = SimpleDateFormat(targetPattern, Locale.ENGLISH)
        return targetFormat.format(Date(millis))
    }

    @Throws(ParseException::class)
    fun convertDateToMillis(selectedDate: String, originalPattern: String = "yyyy/MM/dd"): Long {
        // Returns -1 only when parse yields null; text that does not match the pattern throws
        // instead.
        return SimpleDateFormat(originalPattern, Locale.ENGLISH).parse(selectedDate)?.time ?: -1L
    }

    @Throws(ParseException::class)
    fun formatDate(dateStr: String?): String {
        // Unlike convertMillisToDateWithSuffix, this parses and formats in the default time zone,
        // and a null dateStr throws at the !! before parsing.
        val date = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(dateStr!!)
        val dayFormat = SimpleDateFormat("d", Locale.ENGLISH)
        val day = dayFormat.format(date!!).toInt()
        val suffix = getDayNumberSuffix(day)
        val monthYearFormat = SimpleDateFormat(" MMMM yyyy", Locale.ENGLISH)
        return "${day}${suffix}${monthYearFormat.format(date)}"
    }

    fun getDayNumberSuffix(day: Int): String {
        // Teens are checked before the last digit: 12 gives "th", while 22 gives 22 % 10 = 2, so
        // "nd".
        if (day in 11..13) return "th"
        return when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    fun getTodayDate(): String {
        val outputDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        return outputDateFormat.format(Date(System.currentTimeMillis()))
    }
}
