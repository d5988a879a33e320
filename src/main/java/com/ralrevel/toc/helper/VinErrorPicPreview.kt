/*
 * Shows an image in a popup window laid across the top of the nearest enclosing ScrollView, or of
 * the anchor view itself. showPic closes any current popup, then prepare builds a new one sized to
 * the anchor's height, and show places it. The object is also a Runnable: scheduleDismiss posts it
 * to close the popup later. release runs when the anchor leaves its window or the FragmentActivity
 * is destroyed. It removes that pending post, closes the popup and sets dismissed for good. A
 * first-use mask hint stays until the user taps it, and that choice is stored in preferences.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.extensions.PrefUtil
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import com.privetor.imgloader.ImageLoaderProvider
import com.github.chrisbanes.photoview.PhotoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class VinErrorPicPreview(private val attachView: View) : Runnable {
    /**
     * The nearest ScrollView ancestor, found once during construction; it is null if there is
     * none.
     */
    private var scrollView: ScrollView?
    private var popupWindow: PopupWindow? = null
    private val maskTag = "vin_pic_perview_mask"
    /**
     * Set only by release, and never reset; once it is true, show does nothing.
     */
    private var dismissed = false

    init {
        var parent = attachView.parent
        while (parent != null && parent !is ScrollView) parent = parent.parent
        scrollView = parent as? ScrollView
        // The window-detach listener exists only from API 18. On older devices, cleanup depends on
        // the lifecycle observer alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            attachView.viewTreeObserver.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                }

                override fun onWindowDetached() {
                    attachView.viewTreeObserver.removeOnWindowAttachListener(this)
                    release()
                }
            })
        }
        // The lifecycle observer is added only when the anchor's context is a FragmentActivity.
        if (attachView.context is FragmentActivity) {
            (attachView.context as FragmentActivity).lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        release()
                    }
                }
            })
        }
    }

    private fun release() {
        // The handler is null when the view is not attached, and then nothing is removed.
        attachView.handler?.removeCallbacks(this)
        dismiss()
        popupWindow = null
        dismissed = true
    }

    private fun isSdkSupported(): Boolean {
        // Both show and showPic return immediately on API level 22 and below.
        return Build.VERSION.SDK_INT > 22
    }

    private fun createPopup(path: String, height: Int): PopupWindow {
        val context = attachView.context
        val contentView = View.inflate(context, R.layout.pop_vin_error_pic_perview, null)
        val pic = contentView.findViewById<PhotoView>(R.id.photo_view)
        val width = context.resources.displayMetrics.widthPixels
        // The image is requested at the screen width with 0 as its height.
        val request = ImageLoaderProvider.drawableBuilder(context).load(path).size(width, 0)
        request.into(pic)
        (contentView.findViewById<ImageView>(R.id.iv_rotation)).setOnClickListener(RotateClickListener(context, path, width, pic))
        // The preference defaults to true, so the mask appears until it is tapped once. The tap
        // stores false, so later popups skip the mask.
        if (PrefUtil.getBoolean(context, maskTag, true)) {
            val mask = contentView.findViewById<View>(com.caltevio.activity.R.id.iv_mask)
            mask.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    PrefUtil.putBoolean(context, maskTag, false)
                    v.hide()
                }
            })
            mask.show()
        }
        // The popup is match_parent wide, takes the given height, and is not focusable.
        return PopupWindow(contentView, matchParent, height, false)
    }

    fun dismiss() {
        val context = attachView.context
        if (context is Activity) {
            // When an Activity is finishing or destroyed, the dismiss call is skipped.
            if (!context.isFinishing && !context.isDestroyed) {
                popupWindow?.dismiss()
            }
        } else {
            popupWindow?.dismiss()
        }
    }

    fun scheduleDismiss() {
        // After 2000 ms the posted Runnable calls run, which dismisses the popup. Calling this
        // twice posts it twice.
        attachView.postDelayed(this, 2000)
    }

    private class RotateClickListener(private val context: Context, private val path: String,
                                      private val width: Int, private val photoView: PhotoView)
        : View.OnClickListener {
        /**
         * Grows by 90 on each click (90, 180, 270, 360, …) and is never reset. The running total
         * is what gets passed to blurRadius on reload.
         */
        private var rotation = 0f

        override fun onClick(v: View?) {
            rotation += 90f
            ImageLoaderProvider.drawableBuilder(context).load(path)
                    .blurRadius(rotation).size(width, 0)
                    .into(photoView)
        }

    }

    private fun prepare(path: String?) {
        if (path == null) return
        // Before layout the anchor height is 0, so 160dp is used instead; at a density of 2 that
        // is 320 px.
        var h = attachView.height
        if (h <= 0) h = attachView.context.dip(160)
        popupWindow = createPopup(path, h)
    }

    /**
     * The popup is placed with Gravity.TOP at y = r.top, the top of the visible area on screen.
     * For example, a ScrollView visible from y=300 puts the popup's top at 300.
     */
    fun show() {
        if (!isSdkSupported()) return
        if (popupWindow == null) return
        if (dismissed) return
        val r = Rect()
        if (scrollView != null) scrollView?.getGlobalVisibleRect(r)
        else attachView.getGlobalVisibleRect(r)
        popupWindow?.showAtLocation(attachView, Gravity.TOP, 0, r.top)
    }

    fun showPic(path: String?) {
        if (!isSdkSupported()) return
        // The current popup is dismissed before prepare replaces the popupWindow reference;
        // otherwise the old window would stay on screen with no reference left to close it.
        dismiss()
        prepare(path)
        show()
    }

    override fun run() {
        dismiss()
    }


}
