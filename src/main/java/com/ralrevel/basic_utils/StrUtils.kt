/*
 * String helpers for building URL query strings, checking for blank text, and parsing colors and
 * numbers leniently, where failures return a default instead of throwing.
 */
package com.ralrevel.basic_utils

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.Locale

fun String.addUrlParam(key: String, value: String): String {
    val url = this
    // Joins with "&" once a "?" is present: "a?x=1" with k and v gives "a?x=1&k=v", while "a"
    // gives "a?k=v".
    return if (url.contains("?")) "$url&$key=$value"
    else "$url?$key=$value"
}

object StrUtils {
    /** True for null, blank text or the text "null" in any case. */
    @JvmStatic
    fun isBlank(str: String?): Boolean {

    return str.isNullOrBlank() || str.lowercase(Locale.getDefault()) == "null"
}

    /** The opposite of [isBlank]. */
    @JvmStatic
    fun isNotBlank(str: String?): Boolean = !isBlank(str)
}

@ColorInt
fun String?.parseColor(): Int {
    // Null and unparsable text both give 0, which is also the value of transparent black.
    if (this == null) return 0
    return try {
        Color.parseColor(this)
    } catch (ignored: Exception) {
        ignored.printStackTrace()

        0
    }
}

fun String?.parseFloat(defaultValue: Float = 0f): Float {
    return try {
        // Null returns defaultValue directly, while malformed text throws NumberFormatException
        // and lands in the catch.
        this?.toFloat() ?: defaultValue
    } catch (e: Exception) {
        e.printStackTrace()

        defaultValue
    }
}

fun String?.parseInt(defaultValue: Int = 0): Int {
    return try {
        this?.toInt() ?: defaultValue
    } catch (e: Exception) {
        e.printStackTrace()

        defaultValue
    }
}
