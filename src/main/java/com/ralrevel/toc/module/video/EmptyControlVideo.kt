/*
 * A GSY video player with its own layout sends every touch to one gesture detector. A confirmed
 * single tap toggles playback through clickStartIcon unless showLove is set, and a mostly
 * horizontal rightward drag notifies the RightFillListener. The start button is hidden whenever
 * the UI returns to normal. Hide requests for the thumbnail layout made through setViewShowState
 * are dropped, so the surface callbacks hide it directly instead. The drag handling keeps the base
 * class from changing position, volume or brightness.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.ImageView
import app.extensions.loadWithCallback
import com.privetor.activity.R
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class EmptyControlVideo : StandardGSYVideoPlayer {

    /** Notified when the user swipes to the right across the video. */
    interface RightFillListener {
        fun onRightFill()
    }

    private val gestureDetector = GestureDetector(mContext, GestureListener())
    private var rightFillListener: RightFillListener? = null

    fun performStartClick() {
        clickStartIcon()
    }

    override fun getLayoutId(): Int = R.layout.empty_control_video

    /**
     * onDown returns true so the detector keeps getting the rest of each gesture.
     * onSingleTapConfirmed fires only when no second tap follows, so a double tap never toggles
     * playback.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(event: MotionEvent): Boolean = true
        override fun onDoubleTap(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (showLove) {
                return true
            }
            clickStartIcon()
            return true
        }

        /**
         * Example: a drag from x=100 to x=300 that drifts 10 px vertically gives 200 > 150 and 10
         * < 30, so the listener fires. The check runs on every scroll event, so one long drag can
         * fire it more than once.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2.x - e1.x > 150 && Math.abs(e2.y - e1.y) < 30) {
                rightFillListener?.onRightFill()
            }
            return false
        }
    }

    /**
     * When true, single taps are consumed without toggling playback.
     */
    var showLove = false

    constructor(context: Context) : super(context)

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag!!)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setRightFillListener(listener: RightFillListener) {
        this.rightFillListener = listener
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        setViewShowState(mStartButton, View.INVISIBLE)
    }

    fun loadThumbnail(url: String?, success: () -> Unit) {
        findViewById<View>(R.id.thumbImage).loadWithCallback(url) { success() }
    }

    /**
     * Portrait video fills the whole screen. Otherwise the height follows the aspect ratio, for
     * example 1280x720 on a 1080 px wide screen gives vh 0.5625 and height 607. Equal sides take
     * the else branch and give a square of screen width.
     */
    fun adjustThumbSize(videoWidth: Float, videoHeight: Float) {
        val vh = videoHeight / videoWidth
        val screenWith = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels

        val thumb = findViewById<ImageView>(R.id.thumbImage)
        val mLayoutParams = thumb.layoutParams
        if (videoHeight > videoWidth) {
            mLayoutParams.height = screenHeight
            mLayoutParams.width = screenWith
        } else {
            mLayoutParams.width = screenWith
            mLayoutParams.height = (screenWith * vh).toInt()
        }
        findViewById<ImageView>(R.id.thumbImage).layoutParams = mLayoutParams
    }


    /**
     * The thumbnail is set to INVISIBLE directly here, because the setViewShowState override below
     * ignores hide requests for it. This happens only when the render type is non-zero.
     */
    override fun onSurfaceAvailable(surface: Surface) {
        super.onSurfaceAvailable(surface)
        if (GSYVideoType.getRenderType() != 0) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Returning true consumes every touch, and the touch reaches only the gesture detector.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * The icon is changed only when the start button is an ImageView. States 2 and 7 clear the
     * image, and every other state shows the play icon.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                2 -> imageView.setImageResource(0)
                7 -> imageView.setImageResource(0)
                else -> imageView.setImageResource(R.drawable.icon_video_play)
            }
        }
    }


    /**
     * Hiding the thumbnail layout through this path is ignored. Showing it, and any change to
     * other views, passes on to the base class.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view == mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * The base logic runs first, and its flags are then cleared.
     */
    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        /**不需要 拖动声音 亮度处理，下面给屏蔽掉**/
        mChangePosition = false
        mChangeVolume = false
        mBrightness = false
    }
}
