/*
 * A popup frame that inflates a message layout, starts hidden, and when shown fades in and fades
 * out again on its own. The 2000 ms timer subscription is kept in disp so dismiss can cancel it
 * before hiding. setMsg splits the text at its first colon into a title and subtitle. The popup
 * also hides itself when its window loses focus.
 */
package com.ralrevel.toc.module.im

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import app.net.RxSchedulers
import com.privetor.activity.R
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class IMFloatView(context: Context) : FrameLayout(context) {
    private var disp: Subscription? = null

    init {
        app.extensions.hide(this)
        inflate(getContext(), R.layout.widget_im_msg_popview, this)
    }

    fun dismiss() {
        disp?.unsubscribe()
        hideFloat()
    }

    // Fades in, then hides again after two seconds
    fun show() {
        showFloat()
        // If the timer reports an error, the view is hidden at once, without the fade.
        disp = RxSchedulers.apply(Observable.timer(2000, TimeUnit.MILLISECONDS)).subscribe({ hideFloat() }, { app.extensions.hide(this) })
    }

    private fun showFloat() {
        animateAlpha(0f, 1.0f, 400L)
        isEnabled = true
    }

    private fun animateAlpha(start: Float, end: Float, duration: Long) {
        // A value of 0 equals View.VISIBLE, so an already visible popup gets no new fade-in,
        // though show still starts a new timer.
        if (visibility == 0) {
            return
        }
        app.extensions.show(this)
        val alphaAnimation = AlphaAnimation(start, end)
        alphaAnimation.setDuration(duration)
        startAnimation(alphaAnimation)
    }

    private fun hideFloat() {
        // Hiding has no effect when the view is not visible, so dismiss after the auto-hide does
        // nothing more.
        if (visibility != View.VISIBLE) {
            return
        }
        isEnabled = false
        val alphaAnimation = AlphaAnimation(1f, 0.0f)
        alphaAnimation.setDuration(400L)
        startAnimation(alphaAnimation)
        app.extensions.hide(this)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) {
            app.extensions.hide(this)
        }
    }

    /**
     * For "Title:Body" the title is "Title" and the subtitle "Body". For "Title:" only the title
     * is set and the subtitle keeps its previous text. Without a colon, the title is hidden and
     * the whole text becomes the subtitle.
     */
    fun setMsg(msg: String) {
        if (msg.contains(":")) {
            findViewById<TextView>(R.id.txt_title)?.text = msg.substring(0, msg.indexOf(":"))
            findViewById<TextView>(R.id.txt_title)?.visibility = View.VISIBLE
            if (msg.indexOf(":") < msg.length - 1) {
                findViewById<TextView>(R.id.txt_subtitle)?.text = msg.substring(msg.indexOf(":") + 1, msg.length)
            }
        } else {
            findViewById<TextView>(R.id.txt_title).visibility = View.GONE
            findViewById<TextView>(R.id.txt_subtitle).setText(msg)
        }
    }
}
