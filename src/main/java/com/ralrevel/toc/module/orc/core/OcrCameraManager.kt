/*
 * Wraps the old android.hardware.Camera API behind one shared instance. openCamera opens a camera
 * and records its id, calcDisplayOrientation uses that id to turn the preview upright,
 * startPreview picks a preview size and starts frames flowing to the callback, and closeCamera
 * stops and releases the camera. Callers hold the Camera themselves and pass it into every call,
 * so openCamera must come before the orientation and preview calls.
 */
package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder

/**
 * Opens and drives the back camera of the VIN scan screen: preview into the surface with frames to
 * a preview callback, torch and auto focus.
 */
@Suppress("DEPRECATION")
class OcrCameraManager private constructor() {
    private var cameraId = 0

    fun openCamera(id: Int, camera: Camera?): Camera? {
        // A camera the caller already holds is handed back unchanged, and cameraId keeps its
        // earlier id.
        if (camera != null) return camera
        cameraId = id
        return Camera.open(id)
    }

    /** The rotation that shows the preview upright for the screen's [displayRotation]. */
    fun calcDisplayOrientation(displayRotation: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (displayRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Example: a back camera mounted at 90 with the screen at ROTATION_90 gives (90 - 90 +
        // 360) % 360 = 0, and a front camera at 270 with ROTATION_0 gives (360 - 270) % 360 = 90.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    /**
     * Starts the preview with the preview size closest to [ratio] (width over height) and sends its
     * frames to [callback].
     */
    fun startPreview(
        callback: Camera.PreviewCallback?, holder: SurfaceHolder?, activity: Activity?, camera: Camera?, ratio: Float,
        regionIds: List<Int>?, mirror: Boolean, displayOrientation: Int, mobileLicenseMode: Boolean
    ) {
        val cam = camera ?: return
        val parameters = cam.parameters
        // Example: for ratio 1.78 with sizes 1920x1080 (1.78) and 1280x960 (1.33), 1920x1080 wins;
        // a null size list keeps the camera's current size.
        parameters.supportedPreviewSizes
            ?.minByOrNull { Math.abs(it.width.toFloat() / it.height - ratio) }
            ?.let { parameters.setPreviewSize(it.width, it.height) }
        cam.parameters = parameters
        cam.setDisplayOrientation(displayOrientation)
        holder?.let { cam.setPreviewDisplay(it) }
        cam.setPreviewCallback(callback)
        cam.startPreview()
    }

    fun setFlashOn(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_TORCH)

    fun setFlashOff(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlash(camera: Camera?, mode: String) {
        val cam = camera ?: return
        val parameters = cam.parameters
        // A mode missing from the list, or a null list, changes nothing.
        if (parameters.supportedFlashModes?.contains(mode) == true) {
            parameters.flashMode = mode
            cam.parameters = parameters
        }
    }

    fun autoFocus(camera: Camera?) {
        try {
            camera?.autoFocus(null)
        } catch (e: RuntimeException) {
            // focusing is not possible while the preview is stopped
        }
    }

    /** Stops and releases [camera]; returns null, the camera the caller holds from now on. */
    fun closeCamera(camera: Camera?): Camera? {
        camera?.apply {
            // The callback is cleared first so no frame reaches it while the camera is being
            // stopped and released.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        return null
    }

    companion object {
        private val instance = OcrCameraManager()

        @JvmStatic
        fun getInstance(context: Context?): OcrCameraManager = instance
    }
}
