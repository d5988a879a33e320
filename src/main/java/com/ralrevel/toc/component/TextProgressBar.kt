/*
 * Draws a horizontal bar whose right edge is set by progress/maxProgress of the view width, with
 * an optional label at the left and a progress label at the bar's end. setProgress clamps the
 * value, then either redraws at once or animates the drawable's right bound with a ValueAnimator
 * and DrawableBoundsUpdater. While the `animating` flag is set, onDraw leaves the bounds to the
 * animator instead of recomputing them. The drawable's height comes from updateDrawableBounds on
 * size change. Labels, max and progress survive recreation through SavedState.
 */
package com.ralrevel.toc.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.privetor.activity.R
import kotlin.math.max
import kotlin.math.min

/**
 * 左侧文字，右侧进度文字
 */
class TextProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The width of this drawable's bounds is the filled width; left and top stay 0 and the height
     * comes from updateDrawableBounds.
     */
    private var progressDrawable: Drawable? = null
    /**
     * setProgress clamps any value it is given into 0..maxProgress.
     */
    private var progress = 0
    private val animDuration: Long = 100

    /**
     * Used as the left inset of leftText and as the gap on each side of progressText.
     */
    private val leftTextMargin: Int
    private val textPaint: Paint
    private val textColor: Int

    private var maxProgress = 100
    private var progressText: CharSequence? = null
    private var leftText: CharSequence? = null

    /**
     * Set from the animator's start until its end or cancel; onDraw and the text setters check it
     * so they don't overwrite the bounds the animator is moving.
     */
    private var animating = false

    /**
     * Captured at construction; setProgress compares the calling thread against it to decide
     * whether to post.
     */
    private val ownerThreadId: Long = Thread.currentThread().id

    private var animator: ValueAnimator? = null

    /**
     * 动画过程中更新进度条的右边界
     */
    private class DrawableBoundsUpdater(private val drawable: Drawable) :
        ValueAnimator.AnimatorUpdateListener {

        /**
         * Only the right edge changes, and the animated value is already a pixel x-coordinate;
         * invalidateSelf reaches this view through the callback set in setProgressDrawable.
         */
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val bounds = drawable.copyBounds()
            bounds.right = animation.animatedValue as Int
            drawable.bounds = bounds
            drawable.invalidateSelf()
        }
    }

    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.TextProgressBar, defStyleAttr, 0
        ).run {
            // Routed through setProgressDrawable so the callback is registered; the view has no
            // height yet, so the bounds stay zero-high until onSizeChanged.
            setProgressDrawable(getDrawable(R.styleable.TextProgressBar_tpProgressDrawable))
            maxProgress = getInt(R.styleable.TextProgressBar_tpMax, maxProgress)
            progress = getInt(R.styleable.TextProgressBar_tpProgress, progress)
            textColor = getColor(R.styleable.TextProgressBar_tpPaintColor, Color.BLACK)
            // getDimension returns pixels, so the fallback is 10 px, not 10 sp.
            val textSize = getDimension(R.styleable.TextProgressBar_tpPaintSize, 10f)
            progressText = getText(R.styleable.TextProgressBar_tpProgressText)
            leftText = getText(R.styleable.TextProgressBar_tpLeftText)
            leftTextMargin =
                getDimensionPixelSize(R.styleable.TextProgressBar_tpSideMargin, 0)
            recycle()
            textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            textPaint.color = textColor
            textPaint.textSize = textSize
        }
    }

    /**
     * The target right edge is width * progress / maxProgress, rounded: width 300, progress 25,
     * max 100 gives 75. The animation starts from the current bounds.right, so a new call
     * continues from wherever the bar is now; any running animator is cancelled first, and its
     * cancel callback clears `animating` before the new start sets it again.
     */
    private fun animateProgress(animate: Boolean) {
        progressDrawable?.run {
            if (animate) {
                if (animator?.isRunning == true) {
                    animator?.cancel()
                }
                // Adding 0.5 before toInt rounds non-negative values to the nearest pixel.
                val p = (width * progress * 1.0f / maxProgress).toDouble()
                animator = ValueAnimator.ofInt(
                    bounds.right, (p + 0.5).toInt()
                ).apply {
                    interpolator = LinearInterpolator()
                    duration = animDuration
                    addUpdateListener(DrawableBoundsUpdater(this@run))
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            animating = false
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            animating = false
                            // With `animating` cleared, onDraw recomputes the right edge from
                            // progress, which snaps the bar to the exact target.
                            invalidate()
                        }

                        override fun onAnimationStart(animation: Animator) {
                            animating = true
                        }
                    })
                    start()
                }
            } else {
                // Without animation, onDraw works out the new right edge itself.
                invalidate()
            }
        }
    }

    /**
     * 设置动画Bar的区域
     */
    private fun updateDrawableBounds(newHeight: Int) {
        progressDrawable?.run {
            // Right is left at 0 because onDraw or the animator sets the width; the height leaves
            // out vertical padding.
            setBounds(0, 0, 0, newHeight - paddingTop - paddingBottom)
        }
    }

    private fun setProgressDrawable(drawable: Drawable?) {
        // Reassigning the same drawable, or null over null, is ignored.
        if (drawable == progressDrawable) {
            return
        }

        // Detach the old drawable so it can no longer invalidate or schedule on this view.
        progressDrawable?.run {
            callback = null
            unscheduleDrawable(this)
        }
        progressDrawable = drawable
        drawable?.run {
            callback = this@TextProgressBar
            val minimumHeight = minimumHeight
            // `height` is the view's height here, while `minimumHeight` is the drawable's.
            if (height < minimumHeight) {
                requestLayout()
            }
        }

        updateDrawableBounds(height)
        animateProgress(false)
    }

    /**
     * 进度更新，支持动画
     */
    @Synchronized
    @JvmOverloads
    fun setProgress(value: Int, animate: Boolean = false) {
        // For example, with max 100, a value of 150 becomes 100 and a value of -5 becomes 0.
        progress = min(maxProgress, max(value, 0))

        // Calls from other threads are posted to the view's queue so that the animator and
        // invalidate run on the owner thread.
        if (ownerThreadId != Thread.currentThread().id) {
            // 支持非UI线程更新进度
            post { animateProgress(animate) }
        } else {
            animateProgress(animate)
        }
    }

    /**
     * 获取进度
     */
    @Suppress("unused")
    @Synchronized
    fun getPorgress(): Int = progress

    override fun onDraw(canvas: Canvas) {
        val fontMetrics = textPaint.fontMetrics
        // The baseline sits so the text is vertically centred: with height 40, ascent -10 and
        // descent 3, textY = 20 - (-7)/2 = 23.5.
        val textY = height / 2f - (fontMetrics.descent + fontMetrics.ascent) / 2

        progressDrawable?.run {
            if (!animating) {
                // Same rounding formula as animateProgress; it is skipped mid-animation so the
                // animated edge isn't overwritten.
                val progressWidth = (width * progress * 1.0f / maxProgress).toDouble()
                val bounds = copyBounds()
                bounds.right = (progressWidth + 0.5).toInt()
                this.bounds = bounds
            }
            draw(canvas)
        }

        val left: Float
        var leftShow: Boolean
        if (!TextUtils.isEmpty(leftText)) {
            left = textPaint.measureText(leftText, 0, leftText!!.length)
            leftShow = true
        } else {
            left = 0f
            leftShow = false
        }

        var progressLeftX: Float

        progressDrawable?.run {
            if (!TextUtils.isEmpty(progressText)) {
                val progressWidth = textPaint.measureText(progressText, 0, progressText!!.length)
                val progressBarRight = bounds.right.toFloat()

                val progressBarWidth = bounds.width().toFloat()
                // For example, a 50 px bar, 40 px of text and a 10 px margin give 50 < 60, so the
                // text goes just past the bar, left-aligned at right + 10.
                if (progressBarWidth < progressWidth + 2 * leftTextMargin) {
                    // 进度条放不下进度文字时，文字画在进度条右侧
                    progressLeftX = progressBarRight + leftTextMargin
                    textPaint.textAlign = Paint.Align.LEFT
                    // When the progress text is outside the bar, the left label only needs its own
                    // width plus two margins inside the bar.
                    if (progressBarWidth < left + leftTextMargin * 2) {
                        leftShow = false
                    }
                } else {
                    progressLeftX = progressBarRight - leftTextMargin
                    textPaint.textAlign = Paint.Align.RIGHT
                    // When the progress text is inside the bar, both labels and three margins
                    // (left, between, right) must fit in the bar.
                    if (progressBarWidth < left + progressWidth + leftTextMargin * 3) {
                        leftShow = false
                    }
                }
                canvas.drawText(
                    progressText!!,
                    0,
                    progressText!!.length,
                    progressLeftX,
                    textY,
                    textPaint
                )
            }
        }

        if (leftShow) {
            textPaint.color = textColor
            progressLeftX = leftTextMargin.toFloat()
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(leftText!!, 0, leftText!!.length, progressLeftX, textY, textPaint)
        }
    }

    /**
     * The desired width is the drawable's intrinsic width plus padding. Only under AT_MOST is the
     * height raised to at least one full font line (bottom - top), so the labels are not clipped.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var dw = 0
        var dh = 0

        progressDrawable?.run {
            dw = intrinsicWidth
            dh = intrinsicHeight
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode == MeasureSpec.AT_MOST) {
            val fn = textPaint.fontMetricsInt
            val fh = fn.bottom - fn.top
            if (dh < fh) {
                dh = fh
            }
        }

        dw += (paddingLeft + paddingRight)
        dh += (paddingTop + paddingBottom)
        setMeasuredDimension(
            resolveSizeAndState(dw, widthMeasureSpec, 0),
            resolveSizeAndState(dh, heightMeasureSpec, 0)
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Assumes the state came from onSaveInstanceState below.
        val saved = state as SavedState
        super.onRestoreInstanceState(saved.superState)
        setLeftText(saved.leftText)
        setProgressText(saved.progressText)
        // Max is restored before progress so that setProgress clamps against the restored max.
        setMaxProgress(saved.maxProgress)
        setProgress(saved.progress)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superSaved = super.onSaveInstanceState()
        return SavedState(superSaved).apply {
            // Null labels are stored as empty text because the SavedState fields are non-null.
            progressText = this@TextProgressBar.progressText ?: ""
            leftText = this@TextProgressBar.leftText ?: ""
            maxProgress = this@TextProgressBar.maxProgress
            progress = this@TextProgressBar.progress
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only the height is needed; the width is read fresh in onDraw and animateProgress.
        updateDrawableBounds(h)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Without this, invalidation and scheduling requests from the progress drawable would be
        // rejected by View.
        return who == progressDrawable || super.verifyDrawable(who)
    }

    fun setLeftText(text: CharSequence?) {
        leftText = text
        if (!animating) {
            invalidate()
        }
    }

    fun setMaxProgress(max: Int) {
        // Negative values are ignored; zero is accepted.
        if (max < 0) {
            return
        }
        maxProgress = max
        invalidate()
    }

    fun setProgressText(text: CharSequence?) {
        progressText = text
        if (!animating) {
            invalidate()
        }
    }

    class SavedState : BaseSavedState {
        var progress: Int = 0
        var maxProgress: Int = 0
        var leftText: CharSequence = ""
        var progressText: CharSequence = ""

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Fields are read in exactly the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            progress = parcel.readInt()
            maxProgress = parcel.readInt()
            leftText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            progressText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
        }

        override fun writeToParcel(out: Parcel?, flags: Int) {
            super.writeToParcel(out, flags)
            out?.writeInt(progress)
            out?.writeInt(maxProgress)
            TextUtils.writeToParcel(leftText, out, flags)
            TextUtils.writeToParcel(progressText, out, flags)
        }

        /**
         * The companion is named CREATOR so Android finds the static CREATOR field when it
         * unparcels this state.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }
}
