/*
 * Appends query parameters to in-app and http(s) URLs, and maps a loan type number to its label.
 * Both are @JvmStatic so Java can call them as static methods.
 */
package com.ralrevel.toc.helper

import app.extensions.isEmptyText


object UrlParamUtils {

    /**
     * 添加参数
     * **/
    // 提取一个公用方法用于添加url参数, 保证传入的url无"?"的情况下可以正常用"?"拼接传入的参数
    @JvmStatic
    fun appendParams(url: String?, vararg params: Pair<String, String>): String? {
        if (url.isEmptyText()) return null
        // URLs with any other prefix come back unchanged. The "http" prefix also covers https.
        if (!url!!.startsWith("che300://open/native/") && !url!!.startsWith("che300://open/webv/") && !url.startsWith("http")) return url
        val sb = StringBuilder()
        for (pair in params) {
            sb.append(pair.first).append("=").append(pair.second).append("&")
        }
        return if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
            if (url.contains("?")) url + "&" + sb.toString() else url + "?" + sb.toString()
        } else {
            // With no params, the url comes back as given.
            sb.reverse()
            url
        }
    }

    /**
     * 转换类型名字
     */
    @JvmStatic
    fun getLoanTypeName(loanType: Int): String {
        return when (loanType) {
            2 -> "贷款买车"
            1 -> "车主贷款"
            else -> ""
        }
    }

}
