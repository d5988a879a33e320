/*
 * Reads the user's identifiers from preferences on every access and caches nothing, so a changed
 * stored value shows at once. Missing values come back as empty strings. commonId falls back to
 * userName, so it is empty only when both are.
 */
package com.ralrevel.toc.helper

import app.extensions.PrefUtil
import com.privetor.application.Car300Application
import kotlin.jvm.JvmStatic

object CurrentUser {
    val commonId: String
    /**
     * If the stored commonId is null or empty, userName is used.
     */
    @JvmStatic get() = PrefUtil.getString(Car300Application.getInstance(), "commonId").let { if (it.isNullOrEmpty()) userName else it }

    /**
     * Every read goes to preferences; a missing value gives "".
     */
    @get:JvmStatic
    val userId: String get() = PrefUtil.getString(Car300Application.getInstance(), "userid") ?: ""

    @JvmStatic val userName: String get() = PrefUtil.getString(Car300Application.getInstance(), "username") ?: ""

    @JvmStatic
    val zhugeId: String get() = PrefUtil.getString(Car300Application.getInstance(), "zhugeId") ?: ""
}
