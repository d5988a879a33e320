/*
 * Implements WebViewWrapper on the X5 SDK WebView in the same shape as SysWebView: the constructor
 * builds and configures one WebView, each wrapper method delegates to it, and the set* methods
 * wrap the caller's listener in X5 client classes that forward callbacks. The engines differ in
 * the chrome client. Fullscreen video goes to the X5-typed onShowCustomView, and geolocation
 * prompts are left to the base class instead of a dialog. As with SysWebView, nothing should be
 * called after onDestroy.
 */
package com.ralrevel.toc.module.webview.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context) : WebViewWrapper {

    private val webView = WebView(context)

    init {
        // Unlike SysWebView, no API-level check guards this call, because it goes to the X5 SDK's
        // own static method, not the platform's.
        WebView.setWebContentsDebuggingEnabled(false)
        val webSettings = webView.settings
        // 不使用缓存，只从网络获取数据
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true // 设置js可用
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        webSettings.useWideViewPort = true // 把图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.setSupportZoom(false) // 设置是否支持变焦
        webSettings.domStorageEnabled = true // 开启DOM缓存，关闭的话H5自身的一些操作是无效的
        webSettings.setGeolocationEnabled(true) // 启用地理定位
        // The X5 settings take the platform's integer constant here. The version check follows the
        // platform, whose mixed-content setting starts at API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式：HTTPS 页面上的 HTTP 图片等仍可显示，HTTP 脚本不加载。
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    override fun setWebChromeClient(chromeClient: WebViewWrapper.WebChromeListener) {
        // Replaces any earlier chrome client; X5WebChromeClient decides which listener methods are
        // reached.
        webView.webChromeClient = X5WebChromeClient(chromeClient)
    }

    override fun addJavascriptInterface(obj: Any, name: String) {
        webView.addJavascriptInterface(obj, name)
    }

    override fun setWebViewClient(webViewClient: WebViewWrapper.WebViewClientListener) {
        webView.webViewClient = X5WebViewClient(webViewClient)
    }

    override fun setDownloadListener(listener: WebViewWrapper.DownloadCallback) {
        webView.setDownloadListener(X5DownloadListener(listener))
    }

    override fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    override fun getView(): View {
        return webView
    }

    override fun goBack() {
        webView.goBack()
    }

    override fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // Same stop, detach, destroy order as SysWebView, for the same reason: the view must leave
        // the hierarchy before destroy().
        webView.stopLoading()
        val parent = webView.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView.destroy()
    }

    override fun onPause() {
        webView.onPause()
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun reload() {
        webView.reload()
    }

    override fun removeJavascriptInterface(name: String) {
        webView.removeJavascriptInterface(name)
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    /**
     * Passes X5 download events to DownloadCallback with every argument unchanged.
     */
    private class X5DownloadListener(
        private val listener: WebViewWrapper.DownloadCallback
    ) : DownloadListener {

        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
            listener.onDownloadStart(
                url, userAgent, contentDisposition, mimetype, contentLength
            )
        }

    }

    /**
     * Does not forward openFileChooser or onShowSystemCustomView; those listener methods keep their
     * empty defaults on this engine.
     */
    private class X5WebChromeClient(
        private val chromeListener: WebViewWrapper.WebChromeListener
    ) : WebChromeClient() {

        /**
         * The view passed on is the X5 WebView, so a listener that needs engine-specific calls
         * must check its type.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            chromeListener.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            chromeListener.onProgressChanged(webView, newProgress)
        }

        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            // Goes to the X5-typed onShowCustomView, not onShowSystemCustomView.
            chromeListener.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            chromeListener.onHideCustomView()
        }

        /**
         * X5's ValueCallback is passed where the listener expects the platform type, so the
         * listener answers it the same way on both engines. Returning true still commits the
         * listener to answering it.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            valueCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            return chromeListener.onShowFileChooser(
                webView,
                valueCallback,
                fileChooserParams?.acceptTypes
            )
        }

        /**
         * Defers to the base class. Unlike SysWebView, no dialog is shown and the listener is not
         * involved, so the outcome is whatever the X5 default does.
         */
        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissionsCallback?
        ) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
    }

    /**
     * Forwards page callbacks to the listener and cancels SSL failures itself, as
     * SystemWebViewClient does.
     */
    private class X5WebViewClient(
        private val listener: WebViewWrapper.WebViewClientListener
    ) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return listener.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // onPageStarted is the only callback here that runs the base class before forwarding;
            // the others go straight to the listener.
            super.onPageStarted(view, url, favicon)
            listener.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            listener.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?,
            errCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            listener.onReceivedError(view, errCode, description, failingUrl)
        }

        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler?,
            error: SslError?
        ) {
            // As in SysWebView, SSL failures are kept from the listener; only a null handler
            // reaches the base class.
            if (sslErrorHandler != null) {
                // 证书校验失败时取消加载
                sslErrorHandler.cancel()
            } else {
                super.onReceivedSslError(view, sslErrorHandler, error)
            }
        }
    }

}
