/*
 * A custom view that keeps a left and a right value inside min..max. It draws the track, the
 * chosen segment, two thumbs and evenly spaced tick labels, and turns touches into values snapped
 * to the step. setRange sets the scale and clamps the current values again through setValue, while
 * xOf and valueAt convert between values and x positions along the padded track. ACTION_DOWN picks
 * a thumb, and move updates that thumb on every event until ACTION_UP or ACTION_CANCEL, notifying
 * the listener each time.
 */
package com.ralrevel.adv_filter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A slider with two thumbs over min..max in steps; the ticks carry labels under the track.
 * Dragging moves the nearer thumb, snapped to a step, and reports the range to the listener.
 */
class RangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnRangeChangedListener {
        fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float)
        fun onStartTrackingTouch(view: RangeSeekBar?)
        fun onStopTrackingTouch(view: RangeSeekBar?)
    }

    var tickLabels: List<String> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private var min = 0f
    private var max = 100f
    private var step = 1f
    private var left = 0f
    private var right = 100f
    /**
     * The thumb the current gesture moves; null outside a gesture, so move ignores events then.
     */
    private var draggingLeft: Boolean? = null
    private var listener: OnRangeChangedListener? = null
    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 3 * density }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF6600.toInt(); strokeWidth = 3 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFF6600.toInt() }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = 11 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    /** [intervals] is the number of steps between [min] and [max]. */
    fun setRange(min: Float, max: Float, step: Float, intervals: Int) {
        this.min = min
        // Keeps max above min so that max - min in xOf and valueAt is never zero; for example,
        // setRange(5f, 5f, ...) gives 5..6.
        this.max = if (max > min) max else min + 1
        // A non-positive step is derived from intervals: min 0, max 100, step 0 and intervals 4
        // give a step of 25. An interval count below 1 counts as 1.
        this.step = if (step > 0) step else (this.max - min) / intervals.coerceAtLeast(1)
        // Clamps the current values into the new range.
        setValue(left, right)
    }

    fun setValue(leftValue: Float, rightValue: Float) {
        left = leftValue.coerceIn(min, max)
        // right is clamped to at least left, so right >= left holds after every setValue.
        right = rightValue.coerceIn(left, max)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height fits the thumb diameter plus two label heights; the width follows the
        // parent's spec.
        val height = (thumbRadius * 2 + labelPaint.textSize * 2).roundToInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    /**
     * The track is inset by thumbRadius at both ends so the thumbs are not clipped.
     */
    private val trackStart get() = paddingLeft + thumbRadius
    private val trackEnd get() = width - paddingRight - thumbRadius
    private val trackY get() = paddingTop + thumbRadius

    private fun xOf(value: Float) = trackStart + (value - min) / (max - min) * (trackEnd - trackStart)

    private fun valueAt(x: Float): Float {
        val raw = min + (x - trackStart) / (trackEnd - trackStart) * (max - min)
        // Snaps to the nearest step counted from min: with min 0 and step 25, a raw value of 37
        // gives 37/25 = 1.48, which rounds to 1 and yields 25. A touch past either end is clamped.
        return (min + ((raw - min) / step).roundToInt() * step).coerceIn(min, max)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawLine(trackStart, trackY, trackEnd, trackY, trackPaint)
        canvas.drawLine(xOf(left), trackY, xOf(right), trackY, rangePaint)
        canvas.drawCircle(xOf(left), trackY, thumbRadius, thumbPaint)
        canvas.drawCircle(xOf(right), trackY, thumbRadius, thumbPaint)
        val count = tickLabels.size
        if (count > 1) {
            tickLabels.forEachIndexed { i, label ->
                if (label.isNotEmpty()) {
                    // Labels are spread evenly over the track whatever min, max or step are; with
                    // 5 labels the third sits at the middle. An empty label still takes its slot.
                    val x = trackStart + i * (trackEnd - trackStart) / (count - 1)
                    canvas.drawText(label, x, trackY + thumbRadius + labelPaint.textSize * 1.5f, labelPaint)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is chosen, and the left one wins a tie. When both thumbs sit
                // together, a touch to their right takes the right thumb, so the range can open
                // that way.
                draggingLeft = abs(event.x - xOf(left)) <= abs(event.x - xOf(right)) && !(left == right && event.x > xOf(right))
                // Stops a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                // The chosen thumb jumps to the touch point at once, not only on the first move.
                move(event.x)
            }
            MotionEvent.ACTION_MOVE -> move(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                move(event.x)
                draggingLeft = null
                listener?.onStopTrackingTouch(this)
            }
        }
        // Always consumes the event so the view keeps receiving the gesture.
        return true
    }

    private fun move(x: Float) {
        val value = valueAt(x)
        when (draggingLeft) {
            // The thumbs cannot cross: left stops at right, and right stops at left.
            true -> left = value.coerceAtMost(right)
            false -> right = value.coerceAtLeast(left)
            null -> return
        }
        invalidate()
        // Fires on every move event, even when the snapped value did not change.
        listener?.onRangeChanged(this, left, right)
    }
}
