/*
 * Initialises the Baidu map SDK for the application and sets its coordinate type to GCJ02.
 */
package com.ralrevel.toc.module.baidumap.utils

import android.app.Application

import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer

object MapInitializer {

   @JvmStatic fun init(context: Application) {
       SDKInitializer.initialize(context)
        SDKInitializer.setCoordType(CoordType.GCJ02)
    }
}
