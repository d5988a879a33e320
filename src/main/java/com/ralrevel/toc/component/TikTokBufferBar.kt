/*
 * Draws a looping buffering line at the top of the view that grows outward from the centre on both
 * sides while fading from `color` to transparent. A 0 to 1 ValueAnimator feeds animatedFraction
 * through onAnimationUpdate, and draw uses that fraction for both the segment length and the
 * colour. The animator runs only once per start; onAnimationEnd posts the view itself as a
 * Runnable to start it again after animEndDelay. Attach and becoming visible start it, while
 * detach and hiding cancel it.
 */
package com.ralrevel.toc.component

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.privetor.activity.R
import kotlin.math.min

class TikTokBufferBar @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener, Runnable,
    Animator.AnimatorListener {

    /**
     * 0 means a short, opaque segment at the centre; 1 means the line spans the full width and is
     * fully transparent.
     */
    private var animatedFraction = 0f
    private var strokeWidth = 5
    private var color = Color.WHITE
    /**
     * Colour at the outer tips, reached through the end gradients.
     */
    private var fadeColor = 0x33FFFFFF.toInt()
    /**
     * Total segment length in pixels at fraction 0.
     */
    private var bufferLength = 200

    /**
     * Pixel length over which each tip blends between fadeColor and color.
     */
    private val gradientLength = 10
    private var animEndDelay = 100L

    private val colorEvaluator = ArgbEvaluator()
    private val transparentColor: Int

    /**
     * repeatCount keeps its default of 0, so each start plays once; the looping comes from
     * onAnimationEnd and run.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        interpolator = LinearInterpolator()
        repeatMode = ValueAnimator.RESTART
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        animator.apply {
            addUpdateListener(this@TikTokBufferBar)
            addListener(this@TikTokBufferBar)
        }
        context?.obtainStyledAttributes(
            attrs,
            R.styleable.TikTokBufferBar,
        )?.run {
            color = getColor(R.styleable.TikTokBufferBar_bufferColor, color)
            strokeWidth = getDimensionPixelSize(
                R.styleable.TikTokBufferBar_bufferStrokeWidth,
                strokeWidth
            )
            fadeColor = getColor(R.styleable.TikTokBufferBar_bufferFadeColor, fadeColor)
            animator.duration =
                getInteger(R.styleable.TikTokBufferBar_bufferAnimDuration, 500).toLong()
            animEndDelay = getInteger(R.styleable.TikTokBufferBar_bufferAnimDelay, 100).toLong()
            recycle()
        }
        // Same RGB with alpha 0, so ArgbEvaluator fades only the alpha instead of also shifting
        // the RGB toward the black of a fully transparent 0 colour.
        transparentColor =
            Color.argb(
                0,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        paint.strokeWidth = strokeWidth.toFloat()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        paint.color =
            colorEvaluator.evaluate(animatedFraction, color, transparentColor) as Int

        val bufferHalfLength = bufferLength / 2f
        val centerX = width / 2f

        // Half-length of each side: with width 400 and bufferLength 200, fraction 0 gives 100 (a
        // line from 100 to 300) and fraction 1 gives 200 (a line from 0 to 400).
        val progress = (centerX - bufferHalfLength) * animatedFraction + bufferHalfLength
        val leftStartX = centerX - progress
        var shader: Shader = LinearGradient(
            leftStartX, 0f,
            leftStartX + gradientLength, 0f,
            fadeColor, color, Shader.TileMode.CLAMP
        )
        paint.shader = shader
        // Drawn at y = 0, the top edge of the view.
        canvas.drawLine(leftStartX, 0f, centerX, 0f, paint)

        val rightStartX = centerX + progress
        shader = LinearGradient(
            rightStartX - gradientLength, 0f,
            rightStartX, 0f,
            color, fadeColor, Shader.TileMode.CLAMP
        )

        paint.shader = shader
        canvas.drawLine(centerX, 0f, rightStartX, 0f, paint)
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        // A restart is only scheduled while the view is attached and visible; run then starts the
        // animator again.
        if (isAttachedToWindow && visibility == View.VISIBLE) {
            handler.postDelayed(this, animEndDelay)
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        animatedFraction = animation.animatedValue as Float
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        // The height is capped at the stroke width, and the width always takes the full spec size.
        val height = min(MeasureSpec.getSize(hSpec), strokeWidth)
        setMeasuredDimension(MeasureSpec.getSize(wSpec), height)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Restarting here resumes the loop after the view was hidden, because onAnimationEnd
        // schedules no restart while the view is not visible.
        if (visibility == View.VISIBLE) {
            animator.start()
        } else {
            animator.cancel()
        }
    }

    override fun run() {
        animator.start()
    }
}
