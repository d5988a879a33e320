/*
 * Both values are computed on each call from the application instance; neither is cached.
 */
package com.ralrevel.toc.application

import com.privetor.application.Car300Application
import com.privetor.util.AppUtils
import com.ralrevel.toc.helper.DeviceIdHelper

/**
 * Who the app is to the backend: the install's device token and the User-Agent of its requests.
 */
object AppIdentity {

    @JvmStatic
    fun deviceId(): String = DeviceIdHelper.getDeviceId(Car300Application.getInstance())

    @JvmStatic
    fun userAgent(): String {
        // Falls back to "Android" when the http.agent property is unset.
        val system = System.getProperty("http.agent") ?: "Android"
        return "$system car300/${AppUtils.getVersionNameSafe(Car300Application.getInstance())}"
    }
}
