package com.ralrevel.toc.module.webview

import android.content.Context
import android.view.View

interface WebViewHost {
    fun getContext(): Context
    fun loadUrl(url: String)
    /**
     * The host's own view lookup (an Activity's); a view missing from the layout comes back null
     * at runtime, so callers check it.
     */
    fun <T : View> findViewById(id: Int): T
}
