/*
 * Top-level helper, exposed to Java as NeedLoginRouteChecker, that reads a login flag from a
 * route's query.
 */
@file:JvmName("NeedLoginRouteChecker")

package com.ralrevel.toc.module.temp

import app.extensions.isEmptyText


/**
 * Reads the needLogin (or need_login) query parameter of [router]; false when it is absent.
 */
fun hasNeedLoginFlag(router: String): Boolean {
    val parts = router.split("?")
    var needLogin = false
    // Only a route with exactly one '?' is examined, so "a?b?c" returns false.
    if (parts.size == 2) {
        val params = parts[1]
        if (!isEmptyText(params)) {
            val split = params.split("&")
            split.forEach {
                val kv = it.split("=")
                val key = kv[0]
                if ("needLogin".equals(key,true) || "need_login".equals(key, true)){
                    // A later matching key wins; "need_login=TRUE" gives true, and a bare
                    // "needLogin" gives false.
                    needLogin = kv.size > 1 && kv[1].toBoolean()
                }
            }
        }
    }
    return needLogin
}
