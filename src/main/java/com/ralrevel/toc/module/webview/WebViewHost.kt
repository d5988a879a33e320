package com.ralrevel.toc.module.webview

import android.content.Context
import android.view.View

interface WebViewHost {
    val context: Context
    fun loadUrl(url: String)
    /**
     * The result is nullable, so callers must handle a missing view.
     */
    fun <T : View> findViewById(id: Int): T?
}
