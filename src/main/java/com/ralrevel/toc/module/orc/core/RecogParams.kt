/*
 * A plain holder the caller fills for each frame; VinRecognizer reads only frameData, previewSize,
 * enabled and started from it.
 */
package com.ralrevel.toc.module.orc.core

import android.hardware.Camera
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

/** One preview frame to recognize and the scan state it was taken in. */
class RecogParams {
    var frameData: ByteArray? = null
    var enabled = false
    var started = false
    var displayOrientation = 0
    var templateIndex = 0
    var ocrInfo: KernalLSCXMLInformation? = null
    var previewSize: Camera.Size? = null
}
