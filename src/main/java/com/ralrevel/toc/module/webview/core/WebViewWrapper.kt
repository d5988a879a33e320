/*
 * Declares the WebView contract that SysWebView (platform engine) and X5WebView (X5 engine) both
 * implement, so callers drive either engine through the same calls. Callbacks pass views as plain
 * View, through three listener interfaces that each implementation adapts into its engine's client
 * types. Listener methods with empty bodies are optional.
 */
package com.ralrevel.toc.module.webview.core

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

interface WebViewWrapper {

    fun getView(): View

    fun onResume()

    fun onPause()

    /**
     * Both implementations stop loading, detach the view from its parent and destroy it, so the
     * wrapper is unusable afterwards.
     */
    fun onDestroy()

    fun loadUrl(url: String?)

    fun reload()

    fun goBack()

    fun canGoBack(): Boolean

    fun stopLoading()

    fun addJavascriptInterface(obj: Any, name: String)

    fun removeJavascriptInterface(name: String)

    fun setWebChromeClient(chromeClient: WebChromeListener)

    fun setWebViewClient(webViewClient: WebViewClientListener)

    fun setDownloadListener(listener: DownloadCallback)

    interface WebChromeListener {

        fun onReceivedTitle(view: View?, title: String?)

        fun onProgressChanged(view: View?, progress: Int)

        fun onHideCustomView() {}

        // X5WebView forwards fullscreen video here, with the X5 callback type. SysWebView uses
        // onShowSystemCustomView instead, so a listener must override both to work on either engine.
        fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {}

        fun onShowSystemCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}

        // Both engines pass the page's accept types, or null when no params are given. Returning
        // true commits the listener to answering filePathCallback.
        fun onShowFileChooser(view: View?, filePathCallback: ValueCallback<Array<Uri>>?, acceptTypes: Array<String>?): Boolean

        // Reached only from SysWebView's hidden openFileChooser; X5WebView never calls it.
        fun openFileChooser(filePathCallback: ValueCallback<Uri>?, acceptType: String?) {}

    }

    interface WebViewClientListener {

        fun shouldOverrideUrlLoading(view: View?, url: String?): Boolean

        fun onPageStarted(view: View?, url: String?, favicon: Bitmap?)

        fun onPageFinished(view: View?, url: String?)

        fun onReceivedError(view: View?, errorCode: Int, description: String?, failingUrl: String?)
    }

    interface DownloadCallback {

        fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        )
    }

}
