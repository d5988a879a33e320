/*
 * Implements WebViewWrapper on the platform android.webkit.WebView: the constructor builds one
 * WebView and configures it, and every wrapper method delegates to that instance. Callers register
 * listeners through setWebChromeClient, setWebViewClient and setDownloadListener, and each call
 * wraps the listener in a platform client that forwards callbacks, so a later call replaces the
 * earlier one. Geolocation prompts and SSL errors are handled here rather than forwarded.
 * onDestroy ends the WebView's life, so no other method should be called after it.
 */
package com.ralrevel.toc.module.webview.core

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.annotation.RequiresApi

@SuppressLint("SetJavaScriptEnabled")
class SysWebView(context: Context) : WebViewWrapper {

    /**
     * The single engine instance that every method delegates to; getView hands it out so the
     * caller can place it in a layout.
     */
    private val webView = WebView(context)

    init {
        // setWebContentsDebuggingEnabled exists only from API 19, and it is a static switch, so it
        // affects every platform WebView in the process, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        val webSettings = webView.settings
        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true//设置js可用
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.useWideViewPort = true //把图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true //缩放至屏幕的大小
        webSettings.setSupportZoom(false) //设置是否支持变焦
        webSettings.domStorageEnabled = true// 开启DOM缓存，关闭的话H5自身的一些操作是无效的
        webSettings.setGeolocationEnabled(true)// 启用地理定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 兼容模式：HTTPS 页面上的 HTTP 图片等仍可显示，HTTP 脚本不加载。
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    override fun setWebChromeClient(chromeClient: WebViewWrapper.WebChromeListener) {
        webView.webChromeClient = object : WebChromeClient() {

            // Each platform WebView reaches the listener typed as a plain View.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                chromeClient.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                chromeClient.onProgressChanged(view, newProgress)
            }

            override fun onHideCustomView() {
                chromeClient.onHideCustomView()
            }

            // The platform callback type differs from X5's, so this goes to onShowSystemCustomView, not
            // onShowCustomView.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                chromeClient.onShowSystemCustomView(view, callback)
            }

            // The platform calls this only from API 21. Under its contract, returning true means
            // the listener has taken filePathCallback and must call onReceiveValue on it, with
            // null if the user cancels. A null fileChooserParams passes null acceptTypes.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return chromeClient.onShowFileChooser(
                    webView,
                    filePathCallback,
                    fileChooserParams?.acceptTypes
                )
            }

            // 隐藏的系统回调，不能 override，由系统内部调用
            @Keep
            fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?) {
                // Nothing in the app calls this method by name, and it is found at run time only
                // by name and signature, so @Keep stops shrinking from removing or renaming it.
                chromeClient.openFileChooser(valueCallback, acceptType)
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Without a callback there is nothing to answer, so no dialog is shown.
                if (callback == null) {
                    return
                }
                // Every path answers the callback. Allow grants, while deny and cancel (back key
                // or tap outside) both refuse. The third argument false means the choice is not
                // remembered, so the same origin is asked again on its next request. A null origin
                // shows as an empty prefix in the message. An AlertDialog needs a window, so this
                // relies on the constructor's Context being an Activity.
                AlertDialog.Builder(webView.context)
                    .setMessage("${origin ?: ""} 请求获取您的位置信息")
                    .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        webView.addJavascriptInterface(obj, name)
    }

    override fun setWebViewClient(webViewClient: WebViewWrapper.WebViewClientListener) {
        webView.webViewClient = SystemWebViewClient(webViewClient)
    }

    override fun setDownloadListener(listener: WebViewWrapper.DownloadCallback) {
        webView.setDownloadListener(SystemDownloadListener(listener))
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
        // Stop, detach, then destroy: the platform expects a WebView to be out of the view
        // hierarchy before destroy(), and a destroyed WebView must get no further calls.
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
     * Adapts the platform DownloadListener to DownloadCallback, passing every argument through
     * unchanged.
     */
    private class SystemDownloadListener(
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
                url,
                userAgent,
                contentDisposition,
                mimetype,
                contentLength
            )
        }
    }

    /**
     * Forwards page lifecycle and navigation callbacks to the listener, but handles SSL errors
     * itself.
     */
    private class SystemWebViewClient(
        private val listener: WebViewWrapper.WebViewClientListener
    ) : WebViewClient() {

        /**
         * Returning true tells the WebView the listener has handled url, and the WebView does not
         * load it; false lets the load go ahead.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return listener.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            listener.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            listener.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            listener.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: android.net.http.SslError?
        ) {
            // SSL failures never reach WebViewClientListener, which has no method for them. Only a
            // null handler falls back to the base class.
            if (handler != null) {
                handler.cancel() // 证书校验失败时取消加载
            } else {
                super.onReceivedSslError(view, handler, error)
            }
        }
    }
}
