package com.ralrevel.toc.helper

import android.content.Context

/**
 * Kotlin 代码可使用的 Context 登录扩展。
 *
 * 推荐用法：
 * requireContext().loginWith {
 *     // 执行需要登录后才可进行的操作。
 * }
 */

fun Context.loginWith(isLogin: () -> Unit) {
    // Passes no source, so no login source is attached.
    LoginHelper.loginWith(this, isLogin)
}

/** Runs [callback] now when signed in, else after the login page signs the user in. */
fun Context?.loginWithCallback(callback: LoginCallback) {
    LoginHelper.loginWithListener(this, callback)
}

@JvmName("loginWithCallbackFor")
fun loginWithCallback(context: Context?, callback: LoginCallback) {
    LoginHelper.loginWithListener(context, callback)
}
