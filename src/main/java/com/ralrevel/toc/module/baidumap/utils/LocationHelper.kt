/*
 * Asks the Baidu location SDK for a device location and passes it to one of two callbacks. Each
 * startLocation call builds a new client and stores it in client, replacing any earlier one, so
 * stopLocation can only stop the most recent client.
 */
package com.ralrevel.toc.module.baidumap.utils

import android.app.Activity
import android.content.Context

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

object LocationHelper {
    private var client: LocationClient? = null

  @JvmStatic  fun startLocation(context: Context, onSussed: (BDLocation) -> Unit, onFailed: () -> Unit) {
        client = LocationClient(context)
        client?.apply {
            this.registerLocationListener(object : BDLocationListener {
                override fun onReceiveLocation(location: BDLocation?) {
                    // Stopping on the first fix makes each start one-shot, even though a 5000 ms
                    // scan span is set. If the context is an Activity that is finishing, neither
                    // callback runs.
                    this@apply.stop()
                    if (context is Activity) {
                        if (context.isFinishing) {
                            return
                        }
                    }
                    if (location == null) {
                        onFailed()
                        return
                    }
                    onSussed(location)
                }
            })
            val option = LocationClientOption().apply {
                setOpenGps(true)
                setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
                setCoorType("gcj02")
                setScanSpan(5000)
                setIsNeedAddress(true)
                timeOut = 2000
            }
            this.setLocOption(option)
            this.start()
        }
    }


  @JvmStatic  fun stopLocation() {
        client?.stop()
    }
}
