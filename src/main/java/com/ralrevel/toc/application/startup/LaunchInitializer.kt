/*
 * Runs two start steps for an Activity: the device registration always, and the online-parameter
 * load only while OnlineParamsLoader reports nothing loaded, so a repeated call does not fetch the
 * parameters twice.
 */
package com.ralrevel.toc.application.startup

import android.app.Activity
import com.ralrevel.toc.application.d.DeviceRegistrar
import com.ralrevel.toc.application.d.OnlineParamsLoader

/**
 * Start work that needs the main screen: registers the device with the backend and loads the
 * online switches (the same two steps NaviActivity repeats when the network comes back).
 */
object LaunchInitializer {

    @JvmStatic
    fun init(activity: Activity) {
        DeviceRegistrar.register(activity)
        if (!OnlineParamsLoader.instance.isLoaded()) {
            OnlineParamsLoader.loadOnlineParams()
        }
    }
}
