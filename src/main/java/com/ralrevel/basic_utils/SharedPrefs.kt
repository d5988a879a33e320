/*
 * Wraps Android SharedPreferences in Context extension functions that read or write one value at a
 * time in a private preferences file. Each call opens the file by name, so Kotlin callers use the
 * functions as receiver calls and Java callers get static overloads with the name optional. Every
 * writer goes through an editor and apply, which updates the in-memory values at once and saves
 * them to disk in the background. Every reader returns the given default when the key is absent.
 */
package com.ralrevel.basic_utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object SharedPrefs {
    /**
     * Used both as the parameter default and as the fallback when a caller, for example one in
     * Java, passes null explicitly.
     */
    private const val DEFAULT_PREFS_NAME = "share"

    private fun getPreferences(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putBooleanSP(key: String, value: Boolean, name: String? = DEFAULT_PREFS_NAME) {
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putStringSP(key: String, value: String?, name: String? = DEFAULT_PREFS_NAME) {
        // A null value removes the key, as the SharedPreferences editor treats null strings.
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putIntSP(key: String, value: Int, name: String? = DEFAULT_PREFS_NAME) {
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putLongSP(key: String, value: Long, name: String? = DEFAULT_PREFS_NAME) {
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.putLong(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putFloatSP(key: String, value: Float, name: String? = DEFAULT_PREFS_NAME) {
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.putFloat(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putStringSet(key: String, value: Set<String>?, name: String? = DEFAULT_PREFS_NAME) {
        // As with putStringSP, a null set removes the key.
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit().putStringSet(key, value).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.remove(key: String, name: String? = DEFAULT_PREFS_NAME) {
        // Removes only this key from the named file; the file itself and its other keys remain.
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit().remove(key).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.clearSP(name: String? = DEFAULT_PREFS_NAME) {
        // Empties only the named file; other preference files are untouched.
        getPreferences(this, name ?: DEFAULT_PREFS_NAME).edit()?.clear()?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getBooleanSP(key: String, defaultValue: Boolean, name: String? = DEFAULT_PREFS_NAME): Boolean {
        // Reading a key stored under a different type throws ClassCastException; this holds for
        // every typed getter here.
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getBoolean(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getStringSP(key: String, defaultValue: String?, name: String? = DEFAULT_PREFS_NAME): String? {
        // getString already returns defaultValue for a missing key, so the elvis changes nothing:
        // both paths give the same default.
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getIntSP(key: String, defaultValue: Int, name: String? = DEFAULT_PREFS_NAME): Int {
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getInt(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getLongSP(key: String, defaultValue: Long, name: String? = DEFAULT_PREFS_NAME): Long {
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getLong(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getFloatSP(key: String, defaultValue: Float, name: String? = DEFAULT_PREFS_NAME): Float {
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getFloat(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getStringSet(key: String, defaultValue: Set<String>?, name: String? = DEFAULT_PREFS_NAME): Set<String>? {
        // Values written with putStringSet come back here; a missing key yields defaultValue,
        // which may be null.
        return getPreferences(this, name ?: DEFAULT_PREFS_NAME).getStringSet(key, defaultValue)
    }
}
