/*
 * Typed get and put calls over SharedPreferences, always opened through the application context in
 * private mode. Most calls use the default file; the file-named variants choose another. Every
 * write goes through edit() and apply(), so it lands in memory at once and reaches disk
 * asynchronously. The Context extensions at the end forward to the same object.
 */
package app.extensions

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's shared preferences file "share" (the one DataLoader.save and
 * saveMap use), or a named file for the *FromFile / *ToFile variants.
 */
object PrefUtil {

    private const val PREFS_NAME = "share"

    /**
     * Uses the application context, so any Context, including a short-lived Activity, reaches the
     * same file.
     */
    private fun prefs(context: Context, name: String = PREFS_NAME): SharedPreferences =
        context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Null when the key is absent.
     */
    @JvmStatic
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    @JvmStatic
    fun putStringPref(context: Context, key: String, value: String?) = putString(context, key, value)

    /**
     * Reading a key written under another type, such as a Float stored by put, throws
     * ClassCastException.
     */
    @JvmStatic
    fun getBoolean(context: Context, key: String, default: Boolean): Boolean =
        prefs(context).getBoolean(key, default)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    /** 0 when the key is absent. */
    @JvmStatic
    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    /** 0 when the key is absent. */
    @JvmStatic
    fun getLong(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    /** 0 when the file or the key is absent. */
    @JvmStatic
    fun getIntFromFile(context: Context, fileName: String, key: String): Int = prefs(context, fileName).getInt(key, 0)

    @JvmStatic
    fun putIntToFile(context: Context, fileName: String, key: String, value: Int) =
        prefs(context, fileName).edit().putInt(key, value).apply()

    /**
     * Stores the value under its own type: Boolean, Int, Long, Float and String keep their types,
     * anything else is stored as its toString(); null removes the key.
     */
    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        // Checked in this order; a Double or a Set falls to the else branch and is stored as text,
        // so 2.5 as a Double is saved as "2.5" and must be read with getString.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun putPref(context: Context, key: String, value: Any?) = put(context, key, value)

    /**
     * Removes the key from the default file only; values in file-named preferences are untouched.
     */
    @JvmStatic
    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()

    /** Drops a map saved under key by DataLoader.saveMap. */
    @JvmStatic
    fun clearMap(context: Context, key: String) = remove(context, key)
}

fun Context.getIntPref(key: String): Int = PrefUtil.getInt(this, key)

fun Context.putIntPref(key: String, value: Int) = PrefUtil.putInt(this, key, value)

fun Context.getLongPref(key: String): Long = PrefUtil.getLong(this, key)

fun Context.putLongPref(key: String, value: Long) = PrefUtil.putLong(this, key, value)

fun Context.getBooleanPref(key: String, default: Boolean): Boolean = PrefUtil.getBoolean(this, key, default)

fun Context.putBooleanPref(key: String, value: Boolean) = PrefUtil.putBoolean(this, key, value)
