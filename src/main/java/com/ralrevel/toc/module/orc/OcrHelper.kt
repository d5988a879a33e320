/*
 * Holds the callback for reading a VIN from a photo of a driving licence.
 */
package com.ralrevel.toc.module.orc

import com.privetor.data.VinInfo

/** Recognizing a VIN from a picture of the driving licence. */
object OcrHelper {
    /** Told when recognition starts, what it read, or why it failed (with the picture used). */
    interface ScanCallback {
        fun onScanStart()
        fun onScanSuccess(vinInfo: VinInfo)
        /**
         * The error reports the failure message together with the path of the photo that could not
         * be read.
         */
        fun onScanError(msg: String?, errorPhotoPath: String?)
    }
}
