/*
 * One Matrix, zoomMatrix, holds the image's placement. A new bitmap resets it by centering,
 * pinches scale it around the gesture focus and one-finger drags translate it, and each change is
 * handed to imageMatrix. The shade rectangle comes from outside in this view's coordinates and is
 * used only when cropping.
 */
package com.ralrevel.toc.component.mine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image the user drags and pinches under a ShadeView; getShadeBitmap() cuts out the part
 * inside the shade's hole.
 */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val zoomMatrix = Matrix()
    private var shadeRect: RectF? = null
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the change since the last scale event, e.g. 1.1 grows the current
            // zoom by a tenth, and the focus point stays fixed between the fingers.
            zoomMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            imageMatrix = zoomMatrix
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Posted because width and height can still be 0 right after the bitmap is set;
        // centerImage returns early while either one is 0.
        post { centerImage() }
    }

    private fun centerImage() {
        val d = drawable ?: return
        if (width == 0 || height == 0) return
        // Fit scale: a 2000×1000 image in a 1000×1000 view gets min(0.5, 1.0) = 0.5. The
        // translation then shifts the 1000×500 result by (0, 250) to centre it.
        val scale = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        zoomMatrix.setScale(scale, scale)
        zoomMatrix.postTranslate((width - d.intrinsicWidth * scale) / 2, (height - d.intrinsicHeight * scale) / 2)
        imageMatrix = zoomMatrix
    }

    fun setShadeRectF(rect: RectF) {
        shadeRect = rect
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When one of two fingers lifts, dragging continues from the finger that stays, so
                // the next move does not jump; if index 0 lifts, index 1 is kept.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = zoomMatrix
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }

    /** The image as shown inside the shade's hole; null before the view is laid out. */
    fun getShadeBitmap(): Bitmap? {
        if (width == 0 || height == 0) return null
        val whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(whole))
        val rect = shadeRect ?: return whole
        // Clamped to the view: a shade at left -10 and width 300 in a 200-wide view gives left 0
        // and width 200.
        val left = rect.left.toInt().coerceIn(0, width - 1)
        val top = rect.top.toInt().coerceIn(0, height - 1)
        val w = rect.width().toInt().coerceIn(1, width - left)
        val h = rect.height().toInt().coerceIn(1, height - top)
        return Bitmap.createBitmap(whole, left, top, w, h)
    }
}
