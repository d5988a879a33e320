/*
 * A three-wheel year/month/day picker that keeps the selection from going past a latest date.
 * mCalendar holds that latest date, and mChangedCalendar holds the selected date. The with*
 * builders set the latest date, start year, year offset and listener, and syncPickers then fills
 * the wheels and selects the latest date. Each wheel selection goes through onItemSelected, which
 * trims the month and day lists for the chosen year and month, stores the date and notifies the
 * listener.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.IntRange
import com.aigestudio.wheelpicker.WheelPicker
import com.privetor.activity.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale

class CustomMaxDateWheelDatePicker : FrameLayout, WheelPicker.OnItemSelectedListener {

    constructor(context: Context) : this(context, null) {}

    /**
     * The inflated layout must contain views with the year, month and day ids. Each wheel reports
     * to this class, so all selection changes go through onItemSelected.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_date_picker, this)
        yearPicker = findViewById(R.id.year)
        monthPicker = findViewById(R.id.month)
        dayPicker = findViewById(R.id.day)

        yearPicker.setOnItemSelectedListener(this)
        monthPicker.setOnItemSelectedListener(this)
        dayPicker.setOnItemSelectedListener(this)

        //Init date to current date
        withDate(mCalendar.get(YEAR), mCalendar.get(MONTH) + 1, mCalendar.get(DATE)).syncPickers()
    }


    /**
     * Holds the selected date and also serves as scratch space for month-end arithmetic before the
     * final set overwrites it.
     */
    private val mChangedCalendar: Calendar by lazy { Calendar.getInstance() }
    /**
     * Holds the latest selectable date; the wheel lists are capped at its year, month and day.
     */
    private val mCalendar: Calendar by lazy { Calendar.getInstance() }

    private var startYear: Int = 1900
    /**
     * startYear is rebuilt from this value on every fill, so the yearDateLength offset is
     * subtracted once rather than piling up.
     */
    private var baseStartYear: Int = 1900
    val yearPicker: WheelPicker
    val monthPicker: WheelPicker
    val dayPicker: WheelPicker
    private var dateChangeListener: (Date) -> Unit = {}
    private val format: SimpleDateFormat by lazy {
        SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
        )
    }

    var yearDateLength = -1 // -1 means no offset; otherwise subtracted from the start year when the pickers are filled

    /**
     * The wheel data holds Ints, which callers get back by parsing this string.
     */
    private fun currentValueOf(picker: WheelPicker): String {
        return picker.data[picker.currentItemPosition].toString()
    }

    /**
     * Set Day data according to current date
     */
    private fun setDayData(endDay: Int) {
        // Only the last entry is compared, because every day list starts at 1. An unchanged list
        // is left alone, which keeps the wheel's position.
        if (dayPicker.data[dayPicker.data.size - 1] == endDay)
            return

        dayPicker.data = (1..endDay).toList()
    }

    /**
     * Set Month data according to current date
     */
    private fun setMonthData(endMonth: Int) {
        if (monthPicker.data[monthPicker.data.size - 1] == endMonth)
            return

        monthPicker.data = (1..endMonth).toList()
    }

    /**
     * Set the year data according to current date
     */
    private fun setYearData(endYear: Int) {
        // For example, withStartYear(2030) while the latest date is in 2024 gives this exception.
        if (startYear > endYear)
            throw IllegalArgumentException("startYear > endYear")
        if (yearPicker.data[0] == startYear && yearPicker.data[yearPicker.data.size - 1] == endYear)
            return

        yearPicker.data = (startYear..endYear).toList()
    }

    /**
     * With the default pattern, 5 March 2024 becomes "2024-03-05".
     */
    fun formatSelectedDate(format: DateFormat? = this.format): String {
        return format!!.format(selectedDate)
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        val currentYear = currentValueOf(yearPicker).toInt()
        var currentMonth = currentValueOf(monthPicker).toInt()

        // A change on the day wheel alone leaves both lists as they are; year and month changes
        // can change the day count.
        if (picker.id != R.id.day) {
            if (picker.id == R.id.year) {
                // In the latest year, months stop at the latest month; any other year shows all
                // 12.
                if (currentYear == mCalendar.get(YEAR)) {
                    setMonthData(mCalendar.get(MONTH) + 1)
                } else {
                    setMonthData(12)
                }
                // This is read again because shrinking the month list can move the month wheel's
                // position.
                currentMonth = currentValueOf(monthPicker).toInt()
            }
            // In the latest year, the latest month caps days at the latest day. With a latest date
            // of 10 June, June offers 1 to 10.
            if (currentYear == mCalendar.get(YEAR) && currentMonth >= mCalendar.get(MONTH) + 1) {
                setDayData(mCalendar.get(DATE))
            } else {
                // first day of the following month minus one day gives the last day of this month
                mChangedCalendar.set(currentYear, currentMonth + 1 - 1, 1)
                mChangedCalendar.add(Calendar.DATE, -1)
                setDayData(mChangedCalendar.get(DATE))
            }
        }

        // The day is read after setDayData so that it reflects the possibly shortened list.
        val currentDay = currentValueOf(dayPicker).toInt()
        mChangedCalendar.set(currentYear, currentMonth - 1, currentDay)
        dateChangeListener(selectedDate)
    }

    fun syncPickers() {
        val endYear = mCalendar.get(YEAR)
        startYear = baseStartYear
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(endYear)
        val endMonth = mCalendar.get(MONTH) + 1
        setMonthData(endMonth)
        val endDay = mCalendar.get(DATE)
        setDayData(endDay)

        // The index is the offset from the first year. Start 1900 and latest year 2024 give 124;
        // with yearDateLength 10 the start is 1890, giving 134.
        yearPicker.setSelectedItemPosition(endYear - startYear)
        monthPicker.setSelectedItemPosition(endMonth - 1)
        dayPicker.setSelectedItemPosition(endDay - 1)
    }

    val selectedDate: Date
        get() = mChangedCalendar.time

    /**
     * Update date values
     */
    fun setDateValues(year: Int, month: Int, day: Int) {
        // The month argument is 1-based. The day list follows the same capping rules as
        // onItemSelected, except the month list depends only on whether the year is before the
        // latest year.
        val endYear = mCalendar.get(YEAR)

        startYear = baseStartYear
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(endYear)
        if (year < endYear) {
            setMonthData(12)
            // With year 2023 and month 2, this sets 1 March 2023; minus one day gives 28,
            // February's length.
            mChangedCalendar.set(year, month + 1 - 1, 1)
            mChangedCalendar.add(Calendar.DATE, -1)
            setDayData(mChangedCalendar.get(DATE))
        } else {
            setMonthData(mCalendar.get(MONTH) + 1)
            if (month >= mCalendar.get(MONTH) + 1) {
                setDayData(mCalendar.get(DATE))
            } else {
                mChangedCalendar.set(year, month + 1 - 1, 1)
                mChangedCalendar.add(Calendar.DATE, -1)
                setDayData(mChangedCalendar.get(DATE))
            }
        }

        val newMonth = month - 1
        // The selected date is set after the scratch use above, so the scratch value does not
        // remain.
        mChangedCalendar.set(year, newMonth, day)
        yearPicker.setSelectedItemPosition(year - startYear)
        monthPicker.setSelectedItemPosition(newMonth)
        dayPicker.setSelectedItemPosition(day - 1)
    }

    fun setCalendar(calendar: Calendar) {
        setDateValues(calendar.get(YEAR), calendar.get(MONTH) + 1, calendar.get(DATE))
    }

    /**
     * Set date value through date object
     */
    fun setDate(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        setCalendar(calendar)
    }

    /**
     * Sets the latest selectable date and the selected date
     */
    fun withDate(year: Int, month: Int, day: Int): CustomMaxDateWheelDatePicker {
        // Converts the 1-based month to Calendar's 0-based month.
        val month = month - 1
        // The latest date and the selection become the same date. The wheels are not refilled
        // here, so syncPickers has to run afterwards, as the constructor does.
        mCalendar.set(year, month, day)
        mChangedCalendar.set(year, month, day)
        return this
    }

    /**
     * Sets the latest selectable date and the selected date
     */
    fun withCalendar(calendar: Calendar): CustomMaxDateWheelDatePicker {
        return withDate(calendar.get(YEAR), calendar.get(MONTH) + 1, calendar.get(DATE))
    }

    /**
     * Init with date object
     */
    fun withDateTime(date: Date): CustomMaxDateWheelDatePicker {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return withCalendar(calendar)
    }

    /**
     * With the listener to be notified whenever date changes
     */
    fun withListener(listener: (Date) -> Unit): CustomMaxDateWheelDatePicker {
        dateChangeListener = listener
        return this
    }

    /**
     * Sets the first year shown in the year picker
     */
    fun withStartYear(year: Int): CustomMaxDateWheelDatePicker {
        // Sets both values so that later fills start from this year before any offset is applied.
        startYear = year
        baseStartYear = year
        return this
    }

    /**
     * Sets the number of years subtracted from the start year when the pickers are filled
     */
    fun withYearDateLength(@IntRange(from = 0, to = Int.MAX_VALUE.toLong()) dateLength: Int): CustomMaxDateWheelDatePicker {
        yearDateLength = dateLength
        return this
    }
}
