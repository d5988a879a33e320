@file:JvmName("ToastKt")

package app.extensions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dede.toasty.Toasty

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
