/*
 * Removes every trailing slash, so "a//" becomes "a"; other slashes are kept.
 */
package com.ralrevel.qiniu_upload.util

object UrlUtils {
    fun stripTrailingSlash(url: String): String = url.trimEnd('/')
}
