/*
 * Converts between Date and Calendar and formats or parses dates, with "yyyy-MM-dd HH:mm:ss" as
 * the default pattern, returning fallback values rather than throwing.
 */
package com.ralrevel.basic_utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    @JvmStatic
    fun toDate(calendar: Calendar): Date {
        return calendar.time
    }

    @JvmStatic
    fun toCalendar(date: Date): Calendar {
        // Calendars here are built with the China locale, which governs locale-dependent fields
        // such as the first day of the week.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = date
        return calendar
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        return try {
            SimpleDateFormat(pattern).format(date)
        } catch (e: Exception) {
            // An invalid pattern makes the constructor throw, so the date is formatted with the
            // default pattern instead.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        }
    }

    @JvmStatic
    fun getNowCalendar(): Calendar = Calendar.getInstance(Locale.CHINA)

    @JvmStatic
    fun getNowDate(): Date = Date()

    @JvmStatic
    fun printDate(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss") {
        formatDate(date, pattern)
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun parseDate(str: String): Date {
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str)
        } catch (e: Exception) {
            // Text that does not match the fixed pattern yields the current time.
            return Date()
        }
    }
}
