/*
 * Draws a floating heart image wherever the user double-taps, animates it up and out, and reports
 * when hearts start and stop showing. onTouchEvent records touch times in mHits, builds an
 * ImageView and an AnimatorSet from the create*Animator helpers, and counts live hearts in
 * animatingCount. From that count, ShowLoveListener hears true on the first heart and false after
 * the last one is removed. Taps are ignored until a listener is set and the view is enabled,
 * either at construction when CurrentUser.userName is non-empty or later through enable().
 */
package com.ralrevel.toc.module.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.privetor.activity.R
import com.ralrevel.toc.helper.CurrentUser

import java.util.Random

class VideoLoveView : RelativeLayout {
    private var listener: ShowLoveListener? = null
    private lateinit var context: Context
    private var enabled: Boolean = false
    /**
     * Rotation angles in degrees; a heart takes one of the first four, since nextInt(4) yields
     * indices 0 to 3.
     */
    var num: FloatArray = floatArrayOf(-35f, -25f, 0f, 25f, 35f)
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without enabling or a listener, touches fall through to RelativeLayout handling and no
        // heart is drawn.
        if (!enabled || listener == null) return super.onTouchEvent(event)
        // Two touches within 500 ms add a floating heart at the touch point
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        // With two slots, after the shift mHits[0] holds the previous recorded time and mHits[1]
        // this one; events at 1000 and 1300 ms give 1000 >= 800, so a heart is added.
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        // Only an ACTION_DOWN can add a heart, though every event reaching this point is recorded
        // in mHits.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500) && event != null && event.action == MotionEvent.ACTION_DOWN) {
            val imageView = ImageView(context)
            val layoutParams = RelativeLayout.LayoutParams(200, 200)
            // The 200 by 200 pixel image is offset 60 left and 150 up from the touch point; a
            // touch at (300, 400) puts its top-left corner at (240, 250).
            layoutParams.leftMargin = (event.x - 60f).toInt()
            layoutParams.topMargin = (event.y - 150f).toInt()
            val drawable = resources.getDrawable(R.drawable.img_video_love)
            imageView.setImageDrawable(drawable);
            imageView.layoutParams = layoutParams
            this.addView(imageView)
            val animationSet = AnimatorSet()
            // The set starts every animator together, and each is timed by its own delay: pop from
            // 2x to 0.9x and fade in over 0–100 ms, then settle to 1x over 150–200 ms. From 400 ms
            // the heart drifts 600 px up, fades out by 700 ms and grows to 3x, and the set ends at
            // 1200 ms.
            val inScale = animationSet.play(createPropertyAnimator(imageView, "scaleX", 2f, 0.9f, 100, 0))
                    .with(createPropertyAnimator(imageView, "scaleY", 2f, 0.9f, 100, 0))
            // A zero-length rotation with a single value snaps the heart to its tilt at the start.
            inScale.with(createRotationAnimator(imageView, 0, 0, num[Random().nextInt(4)]))
                    .with(createAlphaAnimator(imageView, 0.0f, 1.0f, 100, 0))
                    .with(createPropertyAnimator(imageView, "scaleX", 0.9f, 1.0f, 50, 150))
                    .with(createPropertyAnimator(imageView, "scaleY", 0.9f, 1.0f, 50, 150))
                    .with(createTranslationYAnimator(imageView, 0.0f, -600f, 800, 400))
                    .with(createAlphaAnimator(imageView, 1.0f, 0.0f, 300, 400))
                    .with(createPropertyAnimator(imageView, "scaleX", 1.0f, 3f, 700, 400))
                    .with(createPropertyAnimator(imageView, "scaleY", 1.0f, 3f, 700, 400))
            animationSet.start()
            // Only the change from zero to one live heart notifies the listener, so overlapping
            // hearts report a single true.
            if (animatingCount == 0)
                listener?.onShowChanged(true)
            animatingCount++
            Log.e("love","start$animatingCount")
            // When a heart's set ends, it is counted off and its ImageView removed; the listener
            // hears false only once no hearts remain.
            animationSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    animatingCount--
                    if (animatingCount == 0)
                        listener?.onShowChanged(false)
                    this@VideoLoveView.removeView(imageView)
                    Log.e("love","end$animatingCount")
                }
            })
            // Returning true consumes the down event that produced a heart.
            return true
        } else return super.onTouchEvent(event)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Stores the context used to build heart ImageViews; enabled starts false and is set here only
     * when a user name is present.
     */
    private fun init(context: Context) {
        this.context = context
        if (CurrentUser.userName.isNotEmpty())
            enabled = true
    }

    fun createAlphaAnimator(view: View, from: Float, to: Float, duration: Long, delay: Long): ObjectAnimator {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", from, to)
        alpha.interpolator = LinearInterpolator()
        alpha.startDelay = delay
        alpha.duration = duration
        return alpha
    }

    /**
     * Unlike the other helpers, takes any number of rotation values and sets its linear timing as
     * an identity lambda.
     */
    fun createRotationAnimator(view: View, duration: Long, startDelay: Long, vararg values: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "rotation", *values)
        animator.duration = duration
        animator.startDelay = startDelay
        animator.interpolator = TimeInterpolator { input -> input }
        return animator
    }

    /**
     * Used for the scale changes; propertyName must name a float property of the view that
     * ObjectAnimator can set, such as scaleX.
     */
    fun createPropertyAnimator(view: View, propertyName: String, from: Float, to: Float, duration: Long, delay: Long): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, propertyName, from, to)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = delay
        animator.duration = duration
        return animator
    }

    /**
     * No call here turns touches off again once enabled.
     */
    fun enable() {
        enabled = true
    }

    fun createTranslationYAnimator(view: View, from: Float, to: Float, duration: Long, delay: Long): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "translationY", from, to)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = delay
        animator.duration = duration
        return animator
    }

    fun createTranslationXAnimator(view: View, from: Float, to: Float, duration: Long, delay: Long): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "translationX", from, to)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = delay
        animator.duration = duration
        return animator
    }

    /**
     * Receives true when the first heart of a burst appears and false when the last one finishes.
     */
    interface ShowLoveListener {
        fun onShowChanged(isShow: Boolean)
    }

    fun setShowLoveListener(showLoveListener: ShowLoveListener) {
        this.listener = showLoveListener
    }

    /**
     * Uptime milliseconds of the last two recorded touch events, oldest first.
     */
    private var mHits = LongArray(2)
    /**
     * Number of heart animations started and not yet ended.
     */
    private var animatingCount = 0
}
