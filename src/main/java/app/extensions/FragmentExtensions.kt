/*
 * Reads and writes a Fragment's arguments Bundle, and finds the fragment a ViewPager currently
 * shows. Getters fall back to a caller default when there is no Bundle or no key. Putters create
 * the Bundle on first use and return the fragment, so calls chain as
 * fragment.putInt(...).putString(...). The pager lookup rebuilds the tag FragmentPagerAdapter
 * gives its pages from the pager's id and a position, then asks the FragmentManager for it.
 */
@file:JvmName("FragmentExtensionsKt")

package app.extensions

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import java.io.Serializable

// FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
@JvmOverloads
fun <T : Fragment> ViewPager.findCurrentFragment(fragmentManager: FragmentManager, position: Int = currentItem): T? =
    if (adapter is FragmentPagerAdapter) {
        // Returns null when no page with that tag is attached yet or the cast fails.
        fragmentManager.findFragmentByTag("android:switcher:$id:$position") as? T
    }else null

/** The page the pager shows now; the Java callers' two-argument form of findCurrentFragment. */
fun <T : Fragment> ViewPager.findCurrentPageFragment(fragmentManager: FragmentManager): T? =
    findCurrentFragment(fragmentManager, currentItem)

/**
 * Bundle.getString gives null for an absent key, and the elvis turns that into defaultValue; a
 * stored null also gives defaultValue.
 */
fun Fragment.getString(key: String, defaultValue: String): String = arguments?.getString(key) ?: defaultValue

/**
 * With no arguments Bundle, or with the key missing, the default is returned.
 */
fun Fragment.getInt(key: String, default: Int): Int = arguments?.getInt(key, default) ?: default

/**
 * A value stored under another type is answered by the Bundle with the default as well, not
 * converted.
 */
fun Fragment.getBoolean(key: String, default: Boolean) : Boolean = arguments?.getBoolean(key, default) ?: default

fun Fragment.getDouble(key: String, default: Double): Double = arguments?.getDouble(key, default) ?: default

fun Fragment.getFloat(key: String, default: Float): Float = arguments?.getFloat(key, default) ?: default

/**
 * Creates the arguments Bundle on first put. Returns the fragment for chaining. Arguments cannot
 * be set once the fragment's state is saved.
 */
fun Fragment.putBoolean(key: String, value: Boolean) = apply {
    (arguments ?: Bundle().also { arguments = it }).putBoolean(key, value)
}

fun Fragment.putFloat(key: String, value: Float) = apply {
    (arguments ?: Bundle().also { arguments = it }).putFloat(key, value)
}

fun Fragment.putDouble(key: String, value: Double) = apply {
    (arguments ?: Bundle().also { arguments = it }).putDouble(key, value)
}

fun Fragment.putInt(key: String, value: Int) = apply {
    (arguments ?: Bundle().also { arguments = it }).putInt(key, value)
}

fun Fragment.putString(key: String, value: String) = apply {
    (arguments ?: Bundle().also { arguments = it }).putString(key, value)
}

/**
 * Null when there are no arguments or the key is missing.
 */
inline fun <reified T : Serializable> Fragment.getSerializable(key: String): T? = arguments?.getSerializable(key) as T?

fun Fragment.putSerializable(key: String, value: Serializable) = apply {
    (arguments ?: Bundle().also { arguments = it }).putSerializable(key, value)
}

/**
 * Null when there are no arguments or the key is missing; the type comes from T at the call site.
 */
inline fun <reified T : Parcelable> Fragment.getParcelable(key: String): T? = arguments?.getParcelable(key)

fun Fragment.putParcelable(key: String, value: Parcelable) = apply {
    (arguments ?: Bundle().also { arguments = it }).putParcelable(key, value)
}
