/*
 * Dims the whole view with a translucent color except for a centered cutout, a circle or a square
 * whose diameter or side is shadeSize. onMeasure computes the square cutout bounds around the view
 * center and passes a copy to the attached ZoomImageView. onDraw subtracts the cutout from a
 * full-view rectangle and fills the remainder. setZoomImageView must be called before a measure
 * pass for the image view to receive the bounds.
 */
package com.ralrevel.toc.component.mine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View

import com.privetor.activity.R

class ShadeView : View {
    private val label: String = ""
    private var shadeColor = Color.parseColor("#66000000")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPath = Path()
    private val shapePath = Path()
    private val shadeBounds = RectF()
    private var zoomImageView: ZoomImageView? = null
    private var shape: Int = 0
    private var shadeSize: Int = 0

    private fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 2.75 × 180 = 495,
        // plus 0.5 is 495.5, which becomes 495.
        return (context.resources.displayMetrics.density * dp + 0.5).toInt()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.color = shadeColor
        paint.style = Paint.Style.FILL
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadeView)

        shape = a.getInt(R.styleable.ShadeView_shadeType, shape)
        shadeColor = a.getColor(R.styleable.ShadeView_shadeColor, shadeColor)
        // Reapplied because the paint took the default color before the attribute could override
        // shadeColor.
        paint.color = shadeColor

        // Defaults to 180dp when the attribute is absent.
        shadeSize = a.getDimensionPixelOffset(R.styleable.ShadeView_shadeSize, dpToPx(180f))
        a.recycle()
    }

    /**
     * Float bounds are truncated toward zero, and a new Rect is built on each read.
     */
    val shadeRect: Rect
        get() {
            var toReturn = Rect(
                shadeBounds.left.toInt(),
                shadeBounds.top.toInt(),
                shadeBounds.right.toInt(),
                shadeBounds.bottom.toInt()
            )
            return toReturn
        }
    /**
     * Returns a copy, so callers cannot change the stored bounds.
     */
    val shadeRectF: RectF
        get() = RectF(shadeBounds)

    override fun onDraw(canvas: Canvas) {
        val centerX = measuredWidth * 1f / 2;
        val centerY = measuredHeight * 1f / 2;
        // For a 1080-wide view with shadeSize 495, the radius is 247.5 and the cutout spans x
        // 292.5 to 787.5.
        val radius = shadeSize * 1f / 2;
        shapePath.reset()
        // shape 0 cuts out a circle, shape 1 a rectangle
        when (shape) {
            0 -> {
                shapePath.addCircle(centerX, centerY, radius, Path.Direction.CW)
            }
            1 -> {
                // Uses the bounds from onMeasure, which are empty until the first non-zero
                // measure.
                shapePath.addRect(shadeBounds, Path.Direction.CW)
            }
        }

        maskPath.reset()
        maskPath.addRect(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
            Path.Direction.CW
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            maskPath.op(shapePath, Path.Op.DIFFERENCE);
        } else {
            canvas.clipPath(shapePath, Region.Op.DIFFERENCE);
        }

        // draw path.
        canvas.drawPath(maskPath, paint);

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With both sizes zero, the previous bounds are kept and nothing is pushed.
        if (measuredHeight == 0 && measuredWidth == 0) {
            return
        }
        val centerX = measuredWidth * 1f / 2;
        val centerY = measuredHeight * 1f / 2;
        val radius = shadeSize * 1f / 2;

        shadeBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        // The image view gets a fresh copy, so it cannot share state with this view.
        zoomImageView?.setShadeRectF(RectF(shadeBounds))
    }

    fun setZoomImageView(zoomImageView: ZoomImageView) {
        this.zoomImageView = zoomImageView
    }
}
