/*
 * Draws a light strip holding three fixed labels, placed at the start, center and end of one row
 * by FrameLayout gravity. Each label has a small colored square on its right. setLevels turns each
 * level string into a square whose background color is picked from the string's first character,
 * and that character is drawn in white at the square's center. Passing null or an empty string
 * gives a gray square with no text.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralrevel.basic_utils.dp
import com.ralrevel.basic_utils.dpF

class CarStateInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Runs before the label properties below, because initializers run in declaration order.
     * Padding is 15dp left and right and 10dp top and bottom.
     */
    init {
        setBackgroundColor(0xfffafafa.toInt())
        val p = 15.dp
        setPadding(p, 10.dp, p, 10.dp)
    }

    fun setLevels(condition: String?, interior: String?, exterior: String?) {
        setLabelDrawable(conditionView, condition)
        setLabelDrawable(interiorView, interior)
        setLabelDrawable(exteriorView, exterior)
    }

    private fun createLevelDrawable(level: String): Drawable {
        val drawable = LevelDrawable(level)
        val p = 16.dp
        // setCompoundDrawables uses the drawable's current bounds, so the 16dp square must be
        // sized here or it would not show.
        drawable.setBounds(0, 0, p, p)
        return drawable
    }

    private val conditionView = createLabel("工况状况：", Gravity.START)
    private val interiorView = createLabel("内饰状况：", Gravity.CENTER_HORIZONTAL)
    private val exteriorView = createLabel("外观状况：", Gravity.END)

    private class LevelDrawable(level: String) : GradientDrawable() {
        // Only the first character is kept. An empty input stays empty, and draw then paints the
        // background alone.
        private val level = level.takeIf { it.isNotEmpty() }?.substring(0, 1) ?: ""
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            if (level.isEmpty()) return
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = 12.dpF
            paint.color = Color.WHITE
            val fontMetrics = paint.fontMetrics
            val cw = bounds.width()
            val ch = bounds.height()
            // The baseline is the center minus half of ascent plus descent. With ch = 48px, ascent
            // -28 and descent 8, y = 24 - (-20)/2 = 34, which centers the glyph vertically.
            canvas.drawText(level,0,1,cw / 2f, ch / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2, paint)
        }

        init {
            cornerRadius = 2.dpF
            // Four characters have their own colors. Any other first character, or none, falls
            // back to the same gray as the third case.
            val bgColor = when (this.level) {
                "优" -> 0xff3bc995.toInt()
                "中" -> 0xffffbb33.toInt()
                "差" -> 0xff999999.toInt()
                "良" -> 0xffff6600.toInt()
                else -> 0xff999999.toInt()
            }
            setColor(bgColor)
        }
    }

    private fun setLabelDrawable(textView: TextView, level: String?) {
        textView.setCompoundDrawables(null, null, createLevelDrawable(level ?: ""), null)
    }

    private fun createLabel(text: String, gravity: Int) = TextView(context).apply {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = gravity
        this@CarStateInfoView.addView(this, params)
        this.gravity = Gravity.CENTER
        this.text = text
        textSize = 12f
        setTextColor(0xff666666.toInt())
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**清空缓存的View*/
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**通过id查找本地的View（如果第一次查找，则会把View缓存下来，下次查找，直接返回缓存）*/
    fun findCachedView(id: Int): View? =
        (viewCache ?: HashMap<Int, View?>().also { viewCache = it }).getOrPut(id) { findViewById(id) }
}
