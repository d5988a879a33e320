/*
 * Configures a com.tencent.smtt WebView for page script, zoom and wide viewports, and tracks a
 * hasScrollTop flag. Page script sets the flag through the baseJavascript bridge, and a load error
 * forces it true. Every constructor runs the init block.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class VideoReportWebView : WebView {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        view.overScrollMode = View.OVER_SCROLL_ALWAYS
        webViewClient = ScrollTopWebViewClient(this)
        settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(false)
            setLoadWithOverviewMode(true)
            setAppCacheEnabled(true)
            domStorageEnabled = true
            javaScriptEnabled = true
            setPluginState(WebSettings.PluginState.ON_DEMAND)
        }
        // Page script calls baseJavascript.hasScrollToTop(true or false); only methods marked
        // @JavascriptInterface can be reached from it.
        addJavascriptInterface(ScrollJsBridge(), "baseJavascript")
    }

    /**
     * Declared after init, so its false initializer runs after the init block. It holds the last
     * value reported by script or set by a load error.
     */
    var hasScrollTop = false

    class ScrollTopWebViewClient(private val webView: VideoReportWebView) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning false lets this WebView load every URL itself.
            return false
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // A failed load overrides whatever the page last reported.
            webView.hasScrollTop = true
        }
    }

    inner class ScrollJsBridge {
        @JavascriptInterface
        fun hasScrollToTop(hasScrollTop: Boolean) {
            this@VideoReportWebView.hasScrollTop = hasScrollTop
        }
    }
}
