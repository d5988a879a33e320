package app.extensions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dede.toasty.j_2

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
    j_2.v()
        .r(text.orEmpty())
        .b(duration)
        .C()
}

fun Context.toastLong(text: String?) {
    j_2.v()
        .r(text.orEmpty())
        .b(2500L)
        .C()
}

fun Context.toastShortRes(res: Int) {
    j_2.v()
        .r(getString(res))
        .C()
}

fun Context.toastResWithGravity(res: Int, gravity: Int) {
    j_2.v()
        .r(getString(res))
        .n(gravity)
        .C()
}

fun Context.toastShort(text: String?) {
    j_2.v()
        .r(text.orEmpty())
        .C()
}

fun Context.toastWithGravity(text: String?, gravity: Int) {
    j_2.v()
        .r(text.orEmpty())
        .n(gravity)
        .C()
}
