/*
 * Opens the phone's dialer for a seller number and reports each step through PhoneCallback.
 */
package app.phone

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Shows a car's seller phone number in the dialer. The callback hears onStart first, then
 * onSuccess with the number dialled, or onError with why nothing was dialled.
 */
class PhoneRevealHelper(private val activity: Activity, private val callback: PhoneCallback) {

    interface PhoneCallback {
        fun onStart()
        fun onSuccess(result: String?)
        fun onError(errorMsg: String?)
    }

    /** Dials tel for the car carId (url and carSource name its listing); a blank tel is an error. */
    fun revealPhone(tel: String?, carId: String?, url: String?, carSource: String?) {
        callback.onStart()
        // onStart has already fired, so a blank or null number still ends in onError.
        if (tel.isNullOrBlank()) {
            callback.onError("暂无联系电话")
            return
        }
        try {
            // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
            // needed; spaces around the number are trimmed.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim())))
            // The number reported is the untrimmed one.
            callback.onSuccess(tel)
        } catch (e: ActivityNotFoundException) {
            callback.onError("无法拨打电话")
        }
    }
}
