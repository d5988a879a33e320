/*
 * Kotlin extensions for reading and writing Fragment arguments, plus small View helpers, a
 * tolerant Long parser and a bottom toast. Readers return the given default, or null, when the
 * fragment has no arguments Bundle or the key is missing. Writers create the Bundle on first use
 * and return the fragment for chaining.
 */
package com.ralrevel.update.utils

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import com.dede.toasty.Toasty
import java.io.Serializable

/**
 * A missing key gives default from getInt; missing arguments give it through the elvis.
 */
fun Fragment.getIntArgument(key: String, default: Int): Int {
    return arguments?.getInt(key, default) ?: default
}

fun Fragment.getStringArgument(key: String, default: String): String {
    // No default is passed to getString, so a key stored with a null value also yields the
    // default.
    return arguments?.getString(key) ?: default
}

@Suppress("DEPRECATION")
inline fun <reified T: Serializable> Fragment.getSerializableArgument(key: String): T? {
    // T is reified, so this cast is checked: a stored value of another type throws
    // ClassCastException here.
    return arguments?.getSerializable(key) as T?
}

/**
 * T is not reified, so no type check happens here; a wrong type shows up where the caller uses the
 * result.
 */
@Suppress("DEPRECATION")
fun <T: Parcelable> Fragment.getParcelableArgument(key: String): T? {
    return arguments?.getParcelable(key)
}

/**
 * Booleans, doubles and floats follow the same rule as getIntArgument.
 */
fun Fragment.getBooleanArgument(key: String, default: Boolean): Boolean {
    return arguments?.getBoolean(key, default) ?: default
}

fun Fragment.getDoubleArgument(key: String, default: Double): Double {
    return arguments?.getDouble(key, default) ?: default
}

fun Fragment.getFloatArgument(key: String, default: Float): Float {
    return arguments?.getFloat(key, default) ?: default
}

fun Fragment.putStringArgument(key: String, value: String): Fragment {
    // A Bundle is created only when none exists, so values from earlier put calls survive;
    // returning the fragment lets calls chain.
    if (arguments == null) {
        arguments = Bundle()
    }
    // The ?. only satisfies the nullable property type; arguments was set just above.
    arguments?.putString(key, value)
    return this
}

fun Fragment.putSerializableArgument(key: String, value: Serializable): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putSerializable(key, value)
    return this
}

fun Fragment.putParcelableArgument(key: String, value: Parcelable): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putParcelable(key, value)
    return this
}

fun Fragment.putBooleanArgument(key: String, value: Boolean): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putBoolean(key, value)
    return this
}

fun Fragment.putIntArgument(key: String, value: Int): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putInt(key, value)
    return this
}

fun Fragment.putDoubleArgument(key: String, value: Double): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putDouble(key, value)
    return this
}

fun Fragment.putFloatArgument(key: String, value: Float): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments?.putFloat(key, value)
    return this
}

fun View.setSingleClickListener(listener: (View?) -> Unit) {
    // Each call installs a fresh listener with its own last-click time, so throttling does not
    // carry over from a replaced listener.
    setOnClickListener(object : ThrottledClickListener() {
        override fun onSingleClick(v: View?) {
            listener(v)
        }
    })
}

/**
 * GONE also removes the view from layout, unlike INVISIBLE.
 */
fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

/**
 * Null, non-numeric or out-of-Long-range text gives 0: "12" gives 12, "1.5" gives 0.
 */
fun String?.parseLongOrZero(): Long {
    return try {
        // Null returns 0 without an exception; only a failed parse reaches the catch.
        this?.toLong() ?: 0L
    } catch (e: Exception) {
        // A bad number is printed as a stack trace and then mapped to 0.
        e.printStackTrace()
        0
    }
}

fun showToast(msg: String){
    // Always shown at the bottom of the screen.
    Toasty.makeText(msg).setGravity(Gravity.BOTTOM).show()
}
