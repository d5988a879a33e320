/*
 * Shows a round text bubble in a PopupWindow over an activity's content view. The bubble follows
 * the finger while dragged and, on release, snaps to the nearer side edge. attach must run first,
 * because it sets the lateinit context that createPopup reads. show builds the popup lazily and
 * posts this Runnable, whose run places it at the stored position; dragging and the snap animation
 * both move it through updatePosition.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import kotlin.math.abs

class CorrectTipPopup : Runnable {
    private lateinit var context: Context
    private var popupWindow: PopupWindow? = null
    private var anchorView: View? = null
    /**
     * Top-left of the popup in screen pixels, kept while hidden so the popup comes back where it
     * was left.
     */
    private var position = Point()
    private var clickListener: View.OnClickListener? = null
    /**
     * While true, show returns early.
     */
    private var hidden = false
    private val enabled = true
    private val animationEnabled = true


    /**
     * Tells a drag from a tap: a tap reaches the TextView's click listener, while a drag is
     * consumed and ends in animateToEdge.
     */
    private inner class DragTouchListener : View.OnTouchListener {
        var dragging = false
        var touchOffset = Point()

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
           when (event?.action) {
               MotionEvent.ACTION_DOWN -> {
                   // Finger offset inside the popup; touching at (20, 30) with the finger at raw
                   // (500, 800) puts the popup's corner at (480, 770).
                   touchOffset.x = event.x.toInt()
                   touchOffset.y = event.y.toInt()
                   rawDownPoint.x = event.rawX.toInt()
                   rawDownPoint.y = event.rawY.toInt()
                   dragging = false
                   // Stops a running snap so it does not fight the new drag.
                   cancelAnimator()
               }
               MotionEvent.ACTION_MOVE -> {
                   if (!dragging) {
                       val tx = abs(event.rawX - rawDownPoint.x)
                       val ty = abs(event.rawY - rawDownPoint.y)
                       // Once past the slop, the gesture stays a drag until the next ACTION_DOWN.
                       dragging = tx > touchSlop || ty > touchSlop
                   }
                   val x = (event.rawX - touchOffset.x).toInt()
                   val y = (event.rawY - touchOffset.y).toInt()
                   updatePosition(x, y)
                   return true
               }
               MotionEvent.ACTION_UP -> {
                   if (dragging) {
                       animateToEdge()
                   }
                   // False after a tap lets the view's own handling see ACTION_UP and fire the
                   // click; true after a drag suppresses it.
                   return dragging
               }
           }
            return false
        }

        var rawDownPoint = Point()
        val touchSlop = ViewConfiguration.get(context).getScaledTouchSlop()
    }


    private fun cancelAnimator() {
        // Finds the animator through the tag set by animateToEdge.
        val valueAnimator = popupWindow?.contentView?.tag as? ValueAnimator
        if (valueAnimator?.isRunning == true) {
            valueAnimator.cancel()
        }
    }

    private fun createPopup() {
        val textView = TextView(context).apply {
            textSize = 11f
            gravity = Gravity.CENTER
            textColorResource = R.color.white
            maxLines = 2
        }

        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(0xE6FF6600.toInt())
        gradientDrawable.shape = GradientDrawable.OVAL
        val padding = textView.context.dip(5)
        textView.setPadding(padding, padding, padding, padding)
        textView.background = gradientDrawable
        // The listener is copied only here, so setClickListener must come before the first show.
        textView.setOnClickListener(clickListener)
        textView.text = "纠错\n有奖"

        val width = context.dip(49)
        val height = context.dip(49)
        popupWindow = PopupWindow(textView, width, height, false)

        textView.setOnTouchListener(DragTouchListener())

        val screenY = context.resources.displayMetrics.heightPixels
        // Starts at the left margin, 119dp above the bottom; a height of 2340px at density 3 gives
        // y = 2340 - 357 = 1983.
        val y = screenY - context.dip(119)
        val start = context.dip(edgeMarginDp)
        position.set(start, y)
    }

    // Snaps the popup to the nearest horizontal screen edge
    private fun animateToEdge() {
        if (!animationEnabled) return
       val popupWindow = popupWindow ?: return
        cancelAnimator()

        val width = context.resources.displayMetrics.widthPixels
        val halfWidth = width / 2f
        // Picks the edge by the popup's centre: with width 1080, popup 147px, margin 45px and x =
        // 300, the centre 373.5 < 540, so end = 45; past the middle, end = 1080 - 45 - 147 = 888.
        val end = if (position.x + popupWindow.width / 2f > halfWidth) {
            width - context.dip(edgeMarginDp) - popupWindow.width
        } else {
            context.dip(edgeMarginDp)
        }
        // 500 ms per half screen: 300 to 45 takes 255 / 540 * 500 ≈ 236 ms.
        val duration = (abs(position.x - end) / halfWidth * 500).toLong()

        val valueAnimator = ValueAnimator.ofInt(position.x, end).apply {
            this.duration = duration
            interpolator = OvershootInterpolator(1.8f)
            addUpdateListener {
                updatePosition(it.animatedValue as Int, position.y)
            }
            start()
        }
        popupWindow.contentView.tag = valueAnimator
    }

    private fun updatePosition(x: Int, y: Int) {
        position.set(x, y)
       popupWindow?.run {
           if (isShowing) {
               // -1 keeps the size; when not showing, only position changes and run shows it there
               // later.
               update(x, y, -1, -1, false)
           }
       }
    }

    fun attach(activity: Activity) = if (enabled) {
        anchorView = activity.findViewById<View>(android.R.id.content)
        context = activity
        this
    } else this

    fun dismiss() {
        // Drops a run still queued by show.
        anchorView?.removeCallbacks(this)
        popupWindow?.dismiss()
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        if (hidden) dismiss()
        else show()
    }

    private val edgeMarginDp = 15f

    fun setClickListener(listener: View.OnClickListener) = this.apply {
        clickListener = listener
    }

    fun show() {
        if (hidden) return
        if (!enabled) return
        if (popupWindow == null) {
            createPopup()
        }
        if (popupWindow?.isShowing == false) {
            anchorView?.post(this)
        }
    }

    override fun run() {
        // popupWindow is set by createPopup in show before this is posted.
        popupWindow!!.showAtLocation(anchorView, Gravity.NO_GRAVITY, position.x, position.y)
    }
}
