/*
 * Sets up the title bar's right-hand TextView from JSON sent by the page, using its label, a route
 * opened on click, a payload for that route and a page callback. A click opens the route through
 * Router with the current payload. When that route returns, its json_result becomes both the
 * payload for the next click and the argument passed to the page callback, which is delivered as a
 * javascript: URL.
 */
package com.ralrevel.toc.module.webview

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.privetor.util.JsonUtil
import com.caltevio.activity.R
import app.route.Router

class TitleRightButton(private val iWebView: WebViewHost) {

    private val context: Context = iWebView.getContext()

    fun onActivityResult(requestCode: Int, data: Intent?) {}

    /**
     * "rightButton": {
     * "name": "提交资料",
     * "route": "...",
     * "callBack": "satisfyCallBackButton",
     * "info":{"id":"..."}
     * } }
     */
    fun bindRightButton(jsonString: String) {
        // Does nothing when the host layout has no tv_right.
        val tv_right = iWebView.findViewById<TextView>(R.id.tv_right)
        if (tv_right != null) {
            tv_right.text = JsonUtil.getString(jsonString, "name")
            val callBack = JsonUtil.getString(jsonString, "callBack")
            var info = JsonUtil.getString(jsonString, "info")
            val route = JsonUtil.getString(jsonString, "route")
            tv_right.setOnClickListener {
                Router.from(context)
                    .withParam("json_params", info)
                    .onResult { intent: Intent ->
                        // 返回结果作为下次点击的参数
                        val json = intent.getStringExtra("json_result")
                        // info is captured by the click listener, so updating it here changes what
                        // the next click sends.
                        info = json
                        evaluateJs(callBack, json)
                    }.open(route)
            }
        }
    }

    private fun evaluateJs(javaScript: String, vararg params: Any) {
        // Parameters are joined by commas without quoting: callback cb with result {"a":1} becomes
        // javascript:cb({"a":1}), and a null result renders as null.
        val paramsStr = TextUtils.join(",", params)
        val callJS = "javascript:$javaScript($paramsStr)"
        iWebView.loadUrl(callJS)
    }
}
