/*
 * Reads the display size when built (init can read it again) and stores the longer side as the
 * width; a null activity leaves both at 0. Example: 1080x2340 gives 2340x1080.
 */
package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.util.DisplayMetrics

/**
 * The preview frame size of the scan screen: the screen's size in landscape (width the longer
 * side).
 */
class OrcHelper(activity: Activity?) {
    var previewWidth: Int = 0
        private set
    var previewHeight: Int = 0
        private set

    init {
        init(activity)
    }

    fun init(activity: Activity?) {
        val metrics: DisplayMetrics = activity?.resources?.displayMetrics ?: return
        previewWidth = maxOf(metrics.widthPixels, metrics.heightPixels)
        previewHeight = minOf(metrics.widthPixels, metrics.heightPixels)
    }
}
