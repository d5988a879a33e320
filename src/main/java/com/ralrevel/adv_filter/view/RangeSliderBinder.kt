/*
 * Connects a RangeSeekBar to a SliderItem so the bar and the item show the same range. bind builds
 * the tick labels from the item's start, end, step and showStep, configures the bar, then applies
 * the first selected option's value without triggering afterSync. While the user drags,
 * onRangeChanged writes each new left and right pair into the bound item and calls updateUi.
 * Letting go of the thumb calls afterSync. setSelectedValue pushes a parsed range into both the
 * bar and the item, and calls afterSync only when asked. bind must run first, because the other
 * updates do nothing until an item is stored.
 */
package com.ralrevel.adv_filter.view

import com.ralrevel.adv_filter.data.Option
import com.ralrevel.adv_filter.data.SliderItem
import kotlin.math.roundToInt

class RangeSliderBinder(
    private val rangeSeekBar: RangeSeekBar,
    private val afterSync: () -> Unit,
    private val updateUi: () -> Unit
) : RangeSeekBar.OnRangeChangedListener {
    /**
     * Stays null until bind runs; onRangeChanged and setSelectedValue do nothing while it is null.
     */
    private var sliderItem: SliderItem? = null

    override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float) {
        sliderItem?.let {
            it.setRange(leftValue, rightValue)
            updateUi()
        }
    }

    override fun onStartTrackingTouch(view: RangeSeekBar?) {
    }

    /** The dragged range is final once the thumb is let go. */
    override fun onStopTrackingTouch(view: RangeSeekBar?) {
        afterSync()
    }

    fun bind(sliderItem: SliderItem) {
        this.sliderItem = sliderItem
        rangeSeekBar.setOnRangeChangedListener(this)

        var count = 0
        val min = sliderItem.start
        val max = sliderItem.end
        val step = sliderItem.step
        val maxLabelTextNum = sliderItem.showStep
        val labels = ArrayList<String>()
        // Labels one tick in every labelCount ticks, starting with the first. For example, step
        // 0.5 and showStep 2 give labelCount 4, so from start 0 the ticks at 0, 2 and 4 get text
        // and the ticks between them stay blank. When labelCount is 1 or less, every tick is
        // labeled.
        val labelCount = (maxLabelTextNum / step).roundToInt()

        var i = min
        var labelIndex = labelCount

        // Only every labelCount-th step gets a text label, the others stay blank
        while (i <= max) {
            if (labelCount > 1) {
                if (labelIndex == labelCount) {
                    labels.add(SliderItem.formatValue(i, sliderItem.decimals) + sliderItem.unit)
                    labelIndex = 1
                } else {
                    labels.add("")
                    labelIndex++
                }
            } else {
                labels.add(SliderItem.formatValue(i, sliderItem.decimals) + sliderItem.unit)
            }
            i += step
            count++
        }

        // The last label stands for "no limit"
        if (labels.isNotEmpty()) {
            labels.removeAt(labels.size - 1)
            labels.add("不限")
        }

        rangeSeekBar.tickLabels = labels
        // count is the number of ticks produced, so count - 1 is the number of step intervals from
        // min to the last tick.
        rangeSeekBar.setRange(min, max, step, count - 1)

        // With no selected option, the value of a default Option is parsed instead.
        val defSelectedValue = (sliderItem.selectedOptions.firstOrNull() ?: Option()).value
        setSelectedValue(defSelectedValue, false)
    }

    /**
     * bind passes false so that binding does not trigger afterSync; pass true when the new value
     * should count as final.
     */
    fun setSelectedValue(value: String?, calcCount: Boolean) {
        sliderItem?.let {
            val range = it.parseRange(value)
            val leftValue = range.start
            val rightValue = range.endInclusive
            rangeSeekBar.setValue(leftValue, rightValue)
            it.setRange(leftValue, rightValue)
            updateUi()
            if (calcCount) {
                afterSync()
            }
        }
    }
}
