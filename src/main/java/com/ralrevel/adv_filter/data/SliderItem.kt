/*
 * Maps a numeric range filter onto a single selected Option whose value is text such as "min-max"
 * or "min-". Bounds, step, mark step, unit and decimals come from JSON or from the caller, and
 * isValid rejects unusable settings. parseRange turns value text into a range clamped to [start,
 * end]. setRange clamps a range and writes the value and display name into the option from
 * currentOption, or clears the selection when the range covers the full bounds. currentOption
 * inserts an unlimited placeholder when nothing is selected, so calling it changes
 * selectedOptions.
 */
package com.ralrevel.adv_filter.data

import org.json.JSONObject
import java.util.Locale
import kotlin.math.abs

open class SliderItem : FilterItem {
    companion object {
        const val RANGE_SEPARATOR = "-"

        /**
         * Zero prints as "0" whatever decimals is: formatValue(0f, 2) is "0", formatValue(2.5f, 1)
         * is "2.5". Other values always use a dot as the decimal mark.
         */
        fun formatValue(value: Float, decimals: Int): String {
            return if (value == 0f) {
                "0"
            } else {
                String.format(Locale.ROOT, "%.${decimals}f", value)
            }
        }
    }

    val start: Float
    val end: Float
    val step: Float
    val showStep: Float
    val unit: String
    val decimals: Int

    constructor(obj: JSONObject) : super(obj) {
        // Missing bounds default to -1, which isValid rejects.
        start = obj.optDouble("start", -1.0).toFloat()
        end = obj.optDouble("end", -1.0).toFloat()
        // The step is read as text so its decimal places can be counted: "0.5" gives decimals 1,
        // and "10" gives decimals 0.
        val s = obj.optString("step", null)
        step = s?.toFloatOrNull() ?: 0f
        showStep = obj.optDouble("show_step", 0.0).toFloat()
        this.unit = obj.optString("unit")
        // number of digits after the decimal point in the step text
        val index = s?.indexOf(".") ?: -1
        decimals = if (index == -1 || s == null) {
            0
        } else {
            // Trailing zeros count, so "1.50" gives decimals 2.
            s.substring(index + 1).trim().length
        }
    }

    constructor(source: FilterItem,
                start: Float,
                end: Float,
                step: Float,
                showStep: Float,
                decimals: Int,
                unit: String) : super(source) {
        this.start = start
        this.end = end
        this.step = step
        this.showStep = showStep
        this.unit = unit
        this.decimals = decimals
    }

    override fun filterOptions(options: List<Option>): List<Option> {
        val list = ArrayList<Option>()
        options.forEach {
            val range = parseRange(it.value)
            // Drops any option whose range covers the full bounds. With bounds 0..50, "0-50" and a
            // null value are dropped, while "5-" parses to 5..50 and is kept.
            if (!(range.start <= start && range.endInclusive >= end)) {
                list.add(it)
            }
        }
        return list
    }

    override fun summary(): String {
        if (selectedOptions.isEmpty()) {
            // An empty selection shows UNLIMITED; otherwise the summary is the name that setRange
            // wrote.
            return UNLIMITED
        }
        return selectedOptions[0].name
    }

    override fun hasSelection(): Boolean {
        if (selectedOptions.isEmpty()) {
            return false
        }
        val value = currentOption().value
        // The placeholder from currentOption has a null value, so it does not count as a
        // selection.
        return !(value.isNullOrBlank())
    }

    override fun isValid(): Boolean {
        if (step <= 0 || showStep <= 0) {
            return false
        }
        if (showStep < step) {
            return false
        }
        if (start < 0 || end < 0) {
            return false
        }
        if (end <= start) {
            return false
        }
        // For example, start 0, end 0.5 and step 1 give false.
        if (abs(start) + abs(end) < step) {
            return false
        }
        return true
    }

    fun currentOption(): Option {
        var current = selectedOptions.firstOrNull()
        if (current == null) {
            current = Option(
                key = key,
                value = null,
                name = FilterItem.UNLIMITED
            )
            // The placeholder is stored in the list so that setRange can edit it in place.
            selectedOptions.add(current)
        }
        return current
    }

    fun currentRange(): ClosedRange<Float> {
        val current = currentOption()
        return parseRange(current.value)
    }

    fun parseRange(value: String?): ClosedRange<Float> {
        var currentMin = start
        var currentMax = end
        if (!value.isNullOrBlank()) {
            // "10-20" gives 10..20. "10-" and "10" give 10..end. Any piece that is not a number
            // falls back to the matching bound.
            val split = value.split(RANGE_SEPARATOR, limit = 3)
            if (split.size >= 2) {
                currentMin = split[0].toFloatOrNull() ?: start
                currentMax = split[1].toFloatOrNull() ?: end
            } else if (split.size == 1) {
                currentMin = split[0].toFloatOrNull() ?: start
            }
            // Only a minimum below start and a maximum above end are clamped.
            if (currentMin < start) {
                currentMin = start
            }
            if (currentMax > end) {
                currentMax = end
            }
        }
        return currentMin.rangeTo(currentMax)
    }

    fun setRange(currentMin: Float, currentMax: Float) {
        var currentMin = currentMin
        var currentMax = currentMax
        if (currentMin < start) {
            currentMin = start
        }
        if (currentMax > end) {
            currentMax = end
        }
        val current = currentOption()
        if (currentMin == start && currentMax == end) {
            // currentOption may have just added a placeholder; clearing removes it, so summary
            // shows UNLIMITED and hasSelection is false.
            selectedOptions.clear()
        } else if (currentMax == end) {
            val minText = formatValue(currentMin, decimals)
            // For example, min 5 with decimals 0 gives value "5-" and name "5" followed by the
            // unit and "以上".
            current.value = "$minText-"
            //e.x 1000-5000 大于以上 代表 1000~不限
            current.name = minText + unit + "以上"
        } else {
            val minText = formatValue(currentMin, decimals)
            val maxText = formatValue(currentMax, decimals)
            current.value = "$minText-" + maxText
            //如果起始值和当前最小值都是 0 e.x 0~10 显示 10以下代表 0-10
            if (currentMin == 0.0f && start == 0.0f) {
                current.name = maxText + unit + "以下"
            } else {
                //e.x 1000~3000 显示 1000~3000
                current.name = current.value + unit
            }
        }
    }

    fun setRangeFromString(value: String?) {
        // The value is parsed and clamped first, so text covering the full bounds clears the
        // selection.
        val range = parseRange(value)
        setRange(range.start, range.endInclusive)
    }


}
