/*
 * Shows toasts through the imported toast builder from an Activity, Fragment or any Context. The
 * variants differ in duration (a fixed 2000 or 2500 ms, an explicit value or the builder's
 * default) and in gravity. They also differ on null text: toast skips it, while the others show an
 * empty string.
 */
@file:JvmName("ToastKt")

package app.extensions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dede.toasty.Toasty

/**
 * Does nothing when the fragment is not attached, as activity is then null.
 */
fun Fragment.toastFromFragment(text: String?) =
    activity?.toast(text)

fun Activity.toast(text: String?) {
    // A null text shows nothing, while the other helpers here show an empty string for null.
    if (text == null) return

    // Fixed 2000 ms duration.
    toastWithDuration(text, 2000)
}

fun Context.toastWithDuration(text: String?, duration: Int) {
    // A null text is shown as an empty string rather than skipped.
    Toasty.builder()
        .setText(text.orEmpty())
        .setDuration(duration.toLong())
        .show()
}

fun Context.toastLong(text: String?) {
    Toasty.builder()
        .setText(text.orEmpty())
        .setDuration(2500L)
        .show()
}

/**
 * getString throws when res is not a string resource; no duration is set, so the builder's default
 * applies.
 */
fun Context.toastShortRes(res: Int) {
    Toasty.builder()
        .setText(getString(res))
        .show()
}

fun Context.toastResWithGravity(res: Int, gravity: Int) {
    Toasty.builder()
        .setText(getString(res))
        .setGravity(gravity)
        .show()
}

fun Context.toastShort(text: String?) {
    Toasty.builder()
        .setText(text.orEmpty())
        .show()
}

fun Context.toastWithGravity(text: String?, gravity: Int) {
    Toasty.builder()
        .setText(text.orEmpty())
        .setGravity(gravity)
        .show()
}

/** Same as [Activity.toast], for any context: a null text shows nothing. */
@JvmName("toastOf")
fun toast(context: Context?, text: String?) {
    // A null context also shows nothing.
    if (text == null) return
    context?.toastWithDuration(text, 2000)
}

/** Same as [toastFromFragment]. */
fun Fragment.toast(text: String?) = toastFromFragment(text)

@JvmName("toastFromFragmentOf")
fun toastFromFragment(fragment: Fragment, text: String?) = fragment.toastFromFragment(text)

@JvmName("toastShortOf")
fun toastShort(context: Context?, text: String?) = context?.toastShort(text)
