/*
 * Drives one bound recognition service through a three-value state. start binds the service;
 * onServiceConnected initialises the SDK, loads the VIN template and moves the state to 0;
 * recognize writes each accepted frame to a cache JPEG and asks the service for its text. A frame
 * that arrives while another is being read, or before the service is ready, gets null at once.
 * release unbinds and resets the state to -1.
 */
package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.IBinder
import com.kernal.smartvisionocr.RecogService
import com.kernal.smartvisionocr.model.TemplateFieldInfo
import com.kernal.smartvisionocr.model.TemplateInfo
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation
import com.ralrevel.toc.module.orc.model.OcrConfig
import java.io.File
import java.io.FileOutputStream

/**
 * Reads VINs from camera frames through the OCR service: start() binds it, recognize() runs one
 * frame (state 1 while busy) and release() unbinds. The VIN template is the only one loaded.
 */
class VinRecognizer(private val activity: Activity?) {
    /** 0 idle, 1 recognizing, -1 not ready. */
    @Volatile
    var state = -1
        private set
    /**
     * Describes one template and its one field, with the field list keyed by TEMPLATE so it is
     * found by the template's type.
     */
    val ocrInfo = KernalLSCXMLInformation().apply {
        template.add(TemplateInfo().apply {
            templateType = TEMPLATE
            templateName = "VIN"
        })
        fieldType[TEMPLATE] = mutableListOf(TemplateFieldInfo().apply {
            ocrId = TEMPLATE
            fieldName = "VIN"
        })
    }
    private var binder: RecogService.MyBinder? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder is kept only when SDK initialisation returns 0; otherwise it stays null
            // and the state stays -1.
            binder = (service as? RecogService.MyBinder)?.takeIf { it.initSmartVisionOcrSDK == 0 }?.apply {
                AddTemplateFile()
                SetCurrentTemplate(TEMPLATE)
            }
            state = if (binder != null) 0 else -1
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
            state = -1
        }
    }

    fun start() {
        activity?.bindService(Intent(activity, RecogService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** The VIN in the frame of [params], or null when there is none or scanning is off. */
    fun recognize(params: RecogParams): VinResult? {
        val service = binder ?: return null
        val data = params.frameData ?: return null
        val size = params.previewSize ?: return null
        // A frame that arrives while the state is 1 is dropped, not queued.
        if (!params.enabled || !params.started || state != 0) return null
        state = 1
        try {
            // Every frame overwrites the same cache file before the service loads it by path.
            val file = File(activity?.cacheDir ?: return null, "vin_frame.jpg")
            FileOutputStream(file).use {
                YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                    .compressToJpeg(Rect(0, 0, size.width, size.height), 90, it)
            }
            service.LoadImageFile(file.absolutePath, 0)
            // Any non-zero result from Recognize is treated as no VIN.
            if (service.Recognize(OcrConfig.DEV_CODE, TEMPLATE) != 0) return null
            val text = service.GetResults(IntArray(2))
            return if (text.isNullOrEmpty()) null else VinResult(text)
        } finally {
            // Runs on every exit, including the early returns above, so the next frame is
            // accepted.
            state = 0
        }
    }

    fun release(activity: Activity?) {
        if (binder != null || state != -1) {
            try {
                activity?.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                // never bound
            }
        }
        binder = null
        state = -1
    }

    private companion object {
        const val TEMPLATE = "SV_ID_VIN_MOBILE"
    }
}
