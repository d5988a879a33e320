/*
 * Turns the query part of a URL into a Bundle whose values are typed by their text: booleans
 * first, then ints, then floats, and strings otherwise. parse returns an empty Bundle for null or
 * empty input and hands everything else to parseParams. parseParams splits the URL on '?', '&' and
 * '=' and passes each value to putTypedValue. Repeated keys overwrite earlier ones, because Bundle
 * puts replace existing entries.
 */
package com.ralrevel.toc.module.webview

import android.os.Bundle
import android.util.Log

/**
 * URL参数解析工具类
 */
object UrlParamsParser {

    private const val TAG = "UrlParamsParser"

    private fun parseParams(url: String): Bundle {
        val parsedBundle = Bundle()
        if (!url.contains("?")) {
            return parsedBundle
        }
        // Every segment after the first '?' is read as a query, so a?x=1?y=2 yields both x and y.
        val segments = url.split("?")
        if (segments.size < 2) {
            return parsedBundle
        }
        val tail = segments.subList(1, segments.size)
        for (kv in tail) {
            val chain = kv.split("&")
            for (pair in chain) {
                if (!pair.contains("=")) continue
                // Splitting on every '=' keeps only the text between the first and second '=':
                // a=b=c stores b, while "a=" ends up as the String "" after the number parses
                // fail.
                val pairSegments = pair.split("=")
                val key = pairSegments[0]
                if (key.isEmpty()) continue
                if (pairSegments.size < 2) {
                    parsedBundle.putString(key, "")
                } else {
                    putTypedValue(parsedBundle, key, pairSegments[1])
                }
            }
        }
        return parsedBundle
    }

    /**
     * 根据字符串形态推断并注入正确的基本类型。
     */
    private fun putTypedValue(bundle: Bundle, key: String, value: String) {
        when {
            value.equals("true", ignoreCase = true) || value.equals("false", ignoreCase = true) ->
                bundle.putBoolean(key, value.toBoolean())
            else -> {
                try {
                    // The order of attempts decides the type: "5" becomes Int, "5.5" becomes
                    // Float, "TRUE" becomes Boolean, and "3000000000" overflows Int and falls
                    // through to Float.
                    bundle.putInt(key, value.toInt())
                } catch (ignore: NumberFormatException) {
                    try {
                        bundle.putFloat(key, value.toFloat())
                    } catch (ignore2: NumberFormatException) {
                        bundle.putString(key, value)
                    }
                }
            }
        }
    }

    private fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            Log.w(TAG, "url is null or empty")
            return false
        }
        return true
    }

    /**
     * 把可拼到当前网址上的参数，转换成一系列 K-V 值，并通过 `Bundle` 保存。
     *
     * 注意：目前仅支持 int、boolean、float 和 String 类型
     *
     * @param url 可通过 Router 访问的路由地址
     * @return 一系列 key-value 参数
     */
    @JvmStatic
    fun parse(url: String?): Bundle {
        return if (!isValidUrl(url)) {
            Bundle()
        } else parseParams(url!!)
    }
}
