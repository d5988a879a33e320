package com.ralrevel.toc.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.ralrevel.basic_utils.parseInt

import com.privetor.activity.R
import java.text.MessageFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object CopyrightYear {

    var year = 2021
    var month = 1

    @JvmStatic
    fun setCopyrightText(activity: Activity?, textView: TextView) {
        val content = activity?.resources?.getString(R.string.company)
        // The year is passed as a String because MessageFormat would render an Integer with
        // grouping, for example "2,024".
        textView.text = MessageFormat.format(content, year.toString())
    }

    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun refreshYear() {
        val simpleDateFormat = SimpleDateFormat("yyyy-M")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
        val currentTime = simpleDateFormat.format(Date())
        val dateArray = currentTime.split("-")
        if (dateArray.isEmpty()) return
        val currentYear = dateArray[0].parseInt()
        // An earlier device clock never moves the year back, and it then leaves the month
        // unchanged too.
        if (currentYear < year) return
        year = currentYear
        if (dateArray.size > 1) {
            month = dateArray[1].parseInt()
        }
    }

    private fun applyDate(simpleDateFormat: SimpleDateFormat, date: Date) {
        val time = simpleDateFormat.format(date)
        val timeArray = time.split("-")
        if (timeArray.isNotEmpty()) {
            val cYear = timeArray[0].parseInt()
            // The year only changes to values of 2021 or later, but the month below is applied
            // even when the year was rejected.
            if (cYear != year && cYear >= 2021) {
                year = cYear
            }
            if (timeArray.size > 1) {
                val cMon = timeArray[1].parseInt()
                if (cMon != month) {
                    month = cMon
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun updateFromDateString(time: String?) {
        if (time.isNullOrEmpty()) return
        val simpleDateFormat = SimpleDateFormat("yyyy-M")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
        try {
            // The parser is lenient by default, so "2024-13" becomes January 2025. Formatting it
            // back in applyDate yields "2025-1".
            val date = simpleDateFormat.parse(time)
            applyDate(simpleDateFormat, date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

}
