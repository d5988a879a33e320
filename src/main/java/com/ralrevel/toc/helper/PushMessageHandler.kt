package com.ralrevel.toc.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.privetor.activity.NaviActivity
import com.privetor.util.AppUtils
import com.privetor.util.ToastUtils
import com.privetor.application.Car300Application
import org.jetbrains.anko.startActivity

/**
 * Push message handler.
 */
object PushMessageHandler {

    /**
     * Handles a push message based on message type.
     * Type "-1" logs out, shows the Base64-decoded content as a toast and asks to log in again.
     *
     * @param msgType push message type string
     * @param msgContent Base64-encoded message content
     */
    @JvmStatic
    fun handleMessage(msgType: String?, msgContent: String?) {
        val carApp = Car300Application.getInstance()
        // Only type "-1" with a device id acts. Every other type, and a missing device id, is
        // ignored.
        if (msgType == "-1" && carApp.hasDeviceId()) {
            LoginHelper.logout(carApp)
            if (AppUtils.isNotEmpty(msgContent)) {
                // The toast is posted to the main looper, so it runs on the main thread whatever
                // thread this method is called on.
                Handler(Looper.getMainLooper()).post {
                    try {
                        val decodedBytes = Base64.decode(msgContent!!, Base64.DEFAULT)
                        ToastUtils.showToastText(carApp, String(decodedBytes, Charsets.UTF_8))
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
            }
            // Completing or cancelling the login both return to the home fragment.
            LoginHelper.loginWithListener(carApp, object : LoginCallback() {
                override fun isLogin() {
                    openHomeFragment(carApp)
                }

                override fun cancel() {
                    openHomeFragment(carApp)
                }
            })
        }
    }

    /**
     * Opens the NaviActivity with HomeFragment.
     */
    private fun openHomeFragment(context: android.content.Context) {
        context.startActivity<NaviActivity>("showFragment" to "HomeFragment")
    }
}
