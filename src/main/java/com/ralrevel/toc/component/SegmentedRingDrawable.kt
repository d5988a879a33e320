/*
 * Paints the oval inscribed in the bounds as equal pie wedges, one per color in array order,
 * clockwise from 0 degrees at the right edge. setColors and setAlpha trigger a redraw through
 * invalidateSelf.
 */
package com.ralrevel.toc.component

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SegmentedRingDrawable(@ColorInt vararg colors: Int) : Drawable() {

    constructor() : this(0)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var colors = colors.toTypedArray()

    fun setColors(@ColorInt vararg colors: Int) {
        this.colors = colors.toTypedArray()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (colors.isEmpty()) return
        // A single 0 color is what the no-argument constructor stores, so it counts as unset and
        // draws nothing.
        if (colors.size == 1 && colors[0] == 0) return
        if (bounds.isEmpty) return

        // Example: three colors give 120 degree wedges starting at 0, 120 and 240.
        val angle = 360F / colors.size
        var startAngle = 0F
        val oval = RectF(bounds)
        for (color in colors) {
            paint.color = color
            // useCenter true closes each arc through the center, so the wedges fill the oval
            // instead of tracing a ring.
            canvas.drawArc(oval, startAngle, angle, true, paint)
            startAngle += angle
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet) {
        super.inflate(r, parser, attrs)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}
