/*
 * Draws the finder from the view's own size on each onDraw: a shade over everything except a
 * centred strip, a white border around the strip and, when there is one, the current field's name
 * above it. The field is taken from ocrInfo's list for templateType at the shared index.
 */
package com.ralrevel.toc.module.orc.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

/**
 * The scan frame over the camera preview: the screen dimmed except a wide strip in the middle,
 * where the VIN is aimed, with the name of the field being read above it.
 */
class VinFinderView(activity: Activity, private val ocrInfo: KernalLSCXMLInformation, private val templateType: String?) :
    View(activity) {

    private val shade = Paint().apply { color = 0x99000000.toInt() }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // Two density-independent pixels, converted to pixels.
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The strip is 80% of the width wide and 16% of the width tall, centred vertically; for a
        // 1000x600 view it spans 100..900 by 220..380.
        val frame = RectF(w * 0.1f, h * 0.5f - w * 0.08f, w * 0.9f, h * 0.5f + w * 0.08f)
        val hole = Path().apply {
            // With even-odd fill the inner rectangle cancels the outer one, so the strip stays
            // unshaded.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, w, h, Path.Direction.CW)
            addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(hole, shade)
        canvas.drawRect(frame, border)
        val field = ocrInfo.fieldType[templateType]?.getOrNull(index)?.fieldName
        if (!field.isNullOrEmpty()) {
            canvas.drawText("请将$field 置于框内", w / 2, frame.top - label.textSize, label)
        }
    }

    companion object {
        /** The field of the template being read; shared by all finder views. */
        @JvmStatic
        var index = 0
    }
}
