/*
 * Adds a full-size CameraView as the only child and binds one Fotoapparat instance to it, set to
 * continuous picture focus; every method forwards to that instance. start and stop are aliases of
 * startCamera and stopCamera. The torch is switched by updating the running configuration's flash
 * mode, and takePicture hands back Fotoapparat's PhotoResult for the caller to read.
 */
package com.ralrevel.toc.component.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import io.fotoapparat.view.CameraView

/**
 * The back camera's preview filling this layout, with the torch and photo capture.
 */
class CameraLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val cameraView = CameraView(context)
    private val fotoapparat: Fotoapparat

    init {
        addView(cameraView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        fotoapparat = Fotoapparat.with(context).into(cameraView).focusMode(continuousFocusPicture()).build()
    }

    fun startCamera() = fotoapparat.start()

    fun stopCamera() = fotoapparat.stop()

    fun start() = startCamera()

    fun stop() = stopCamera()

    fun openFlash() = fotoapparat.updateConfiguration(UpdateConfiguration(flashMode = torch()))

    fun closeFlash() = fotoapparat.updateConfiguration(UpdateConfiguration(flashMode = off()))

    fun takePicture(): PhotoResult = fotoapparat.takePicture()
}
