/*
 * Chrome client for the X5 web view that only logs when a page asks to show or hide a custom view.
 * None of the overrides call super or use the view or the callback.
 */
package com.ralrevel.toc.module.topic.detail

import android.util.Log
import android.view.View
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient

class CustomViewChromeClient : WebChromeClient() {

    override fun onHideCustomView() {
        Log.i("WebChromeClient", "onHideCustomView: ")
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: IX5WebChromeClient.CustomViewCallback?) {
        Log.i("WebChromeClient", "onShowCustomView: 3")
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        Log.i("WebChromeClient", "onShowCustomView: 2")
    }
}
