/*
 * Shared map settings: the location interval in milliseconds, the coordinate system name and the
 * default zoom.
 */
package com.ralrevel.toc.module.baidumap

object MapConstants {
    //定位时间间隔
    const val INTERVAL_MS = 1000

    //坐标系
    const val COORD_TYPE = "gcj02"

    //默认缩放级别
    const val DEFAULT_ZOOM = 16f
}
