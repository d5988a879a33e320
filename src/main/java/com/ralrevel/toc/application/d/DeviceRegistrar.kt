/*
 * Registration needs an Activity: any other Context returns without calling DataLoader. No
 * callback is passed, so the result is not reported back.
 */
package com.ralrevel.toc.application.d

import android.app.Activity
import android.content.Context
import com.privetor.data.DataLoader

/**
 * Registers this install with the backend (util/device/register_device) through DataLoader, which
 * remembers a success and then skips the call.
 */
object DeviceRegistrar {

    @JvmStatic
    fun register(context: Context) {
        val activity = context as? Activity ?: return
        DataLoader.getInstance(activity).registerDevice(activity, null as DataLoader.RegisterCallBack?)
    }
}
