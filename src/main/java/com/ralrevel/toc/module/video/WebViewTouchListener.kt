/*
 * On each touch, decides whether the web view's parent may intercept the gesture, then returns
 * false so normal touch handling still runs.
 */
package com.ralrevel.toc.module.video

import android.view.MotionEvent
import android.view.View
import com.ralrevel.toc.component.VideoReportWebView

class WebViewTouchListener(private val checkScrollTop: Boolean, private val webView: VideoReportWebView) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (checkScrollTop) {
            webView.requestDisallowInterceptTouchEvent(!webView.hasScrollTop)
        } else {
            // The parent is blocked while the content can still scroll up.
            webView.requestDisallowInterceptTouchEvent(webView.canScrollVertically(-1))
        }
        return false
    }

}
