/*
 * When the dialog closes, stops the report web view's loading and destroys it, so that web view
 * cannot be used afterwards.
 */
package com.ralrevel.toc.module.video

import android.content.DialogInterface
import com.ralrevel.toc.component.VideoReportWebView

class WebViewDismissListener(private val webView: VideoReportWebView) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        webView.stopLoading()
        webView.destroy()
    }
}
