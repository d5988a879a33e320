/*
 * Custom View that draws a circular progress ring: a full base circle, an arc swept in proportion
 * to progress over max, and an optional centered percentage label. Colors, sizes, max, label
 * visibility and style are read once in init from styled XML attributes, with density-scaled
 * defaults. Setting progress clamps it to max and posts a redraw, so it may be called off the UI
 * thread. The arc's bounding rectangle is computed from the view width on first draw and then
 * reused.
 */
package com.ralrevel.update.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.ralrevel.update.R

class RoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint: Paint = Paint()
    var cricleColor: Int = 0
    var cricleProgressColor: Int = 0
    var textColor: Int = 0
    var textSize: Float = 0.toFloat()
    var roundWidth: Float = 0.toFloat()
    private var oval: RectF? = null

    private val textIsDisplayable: Boolean
    private val style: Int
    var max: Int = 0
        @Synchronized get
        /**
         * Negative values throw; the setter is synchronized together with progress.
         */
        @Synchronized set(mMax) {
            //编写正常代码，小于0时候则报运行时异常
            if (mMax < 0) {
                throw IllegalArgumentException("max not less than 0")
            }
            field = mMax
        }
    var progress: Int = 0
        @Synchronized get
        @Synchronized set(mProgress) {
            var progress = mProgress
            if (progress < 0) {
                throw IllegalArgumentException("progress not less than 0")
            }
            // Values above max are clamped, so 150 with max 100 stores 100.
            if (progress > max) {
                progress = max
            }
            if (progress <= max) {
                field = progress
                // postInvalidate lets a non-UI thread schedule onDraw on the UI thread.
                postInvalidate()
            }
        }

    //获取圆弧所在的矩形区域
    @Synchronized
    private fun getOval(): RectF {
        // Computed lazily because width is only known after layout; later size or roundWidth
        // changes do not move the cached arc.
        if (oval == null) {
            val centre = width / 2
            // The radius is inset by half the stroke so the ring stays inside the view. For
            // example, width 200 and roundWidth 10 give centre 100, radius 95 and a rect from 5 to
            // 195, using width for both axes.
            val radius = (centre - roundWidth / 2).toInt()
            val left = (centre - radius).toFloat()
            val right = (centre + radius).toFloat()
            oval = RectF(left, left, right, right)
        }
        return oval!!
    }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        val defaultCricleProgressColor =
            resources.getColor(R.color.sdk_update_color_common_bg)
        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        cricleColor = a.getColor(
            R.styleable.RoundProgressBar_roundColor,
            -0x333334
        )
        cricleProgressColor = a.getColor(
            R.styleable.RoundProgressBar_roundProgressColor,
            defaultCricleProgressColor
        )
        textColor = a.getColor(
            R.styleable.RoundProgressBar_textColor,
            defaultCricleProgressColor
        )
        // The defaults are 15 and 5 density-independent units, converted to pixels by multiplying
        // by density.
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density)
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density)
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100)
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true)
        style = a.getInt(R.styleable.RoundProgressBar_style, STYLE_STROKE)
        // Returns the TypedArray for reuse, so it must come after every read above.
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centre = width / 2 //获取圆心的x坐标
        val roundWidth = roundWidth //圆环的宽度
        paint.color = cricleColor //设置圆环的颜色
        paint.style = Paint.Style.STROKE //设置空心
        paint.strokeWidth = roundWidth //设置圆环的宽度
        paint.isAntiAlias = true  //消除锯齿

        val radius = (centre - roundWidth / 2).toInt() //圆环的半径
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), radius.toFloat(), paint) //画出圆环

        /**
         * 画圆弧 ，画圆环的进度
         */

        //设置进度的颜色
        paint.strokeWidth = roundWidth
        paint.color = cricleProgressColor

        val oval = getOval()

        when (style) {
            STYLE_STROKE -> {
                paint.style = Paint.Style.STROKE
                // The sweep starts at 0 degrees (three o'clock) and uses integer math before
                // converting, so 25 of 100 gives 360*25/100 = 90 degrees.
                canvas.drawArc(oval, 0f, (360 * progress / max).toFloat(), false, paint)
            }
            STYLE_FILL -> {
                paint.style = Paint.Style.FILL_AND_STROKE
                // Fill style draws a pie wedge through the centre, and nothing is drawn at zero
                // progress.
                if (progress != 0) {
                    canvas.drawArc(oval, 0f, (360 * progress / max).toFloat(), true, paint)
                }
            }
        }


        /**
         * 绘制进度文本
         */
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        paint.color = textColor
        paint.textSize = textSize
        paint.typeface = Typeface.DEFAULT //设置字体

        // Float division avoids truncating to 0, so 37 of 120 gives 30.8, shown as 30%.
        val percent = (progress.toFloat() / max * 100).toInt()

        val percentStr = "$percent%"
        val textWidth = paint.measureText(percentStr)

        if (textIsDisplayable) {
            // x centers the text horizontally, and y offsets the baseline by half the text size to
            // roughly center it vertically.
            canvas.drawText(
                percentStr,
                centre - textWidth / 2,
                centre + textSize / 2,
                paint
            ) //画出进度百分比
        }
    }

    /**
     * Matched against the style attribute in onDraw; any other value draws no arc.
     */
    companion object {
        const val STYLE_STROKE = 0
        const val STYLE_FILL = 1
    }
}
