/*
 * Web view client whose URL override returns false, so the web view loads every link itself.
 */
package com.ralrevel.toc.module.topic.detail

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class DetailWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}
