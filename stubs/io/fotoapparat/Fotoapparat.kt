// Stand-in for Fotoapparat (io.fotoapparat is not served). A camera is a device: this one has a
// back lens, flash off or torch, and continuous or auto focus; it "runs" between start and stop
// and takes plain grey pictures of 1280x960.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.Flash
import io.fotoapparat.selector.FocusMode
import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

class Fotoapparat internal constructor(private val view: CameraView?, focusSelector: FocusModeSelector) {
    private val lensPositions = listOf(LensPosition.Back)
    private val flashModes = listOf(Flash.Off, Flash.Torch)
    private val focusModes = listOf(FocusMode.ContinuousFocusPicture, FocusMode.Auto)
    private val pictureSize = Resolution(1280, 960)
    private var running = false

    var flash: Flash = Flash.Off
        private set
    var focusMode: FocusMode = focusModes.focusSelector() ?: throw IllegalStateException("no focus mode fits")
        private set

    /**
     * The selector sees only the fixed back lens, never the device's real cameras as the library
     * does, so this answers true whenever the selector accepts Back.
     */
    fun isAvailable(selector: LensPositionSelector): Boolean = lensPositions.selector() != null

    fun start() {
        running = true
        view?.showPreview(true)
    }

    fun stop() {
        running = false
        view?.showPreview(false)
    }

    fun updateConfiguration(configuration: UpdateConfiguration) {
        configuration.flashMode?.let { flash = flashModes.it() ?: throw IllegalStateException("no flash mode fits") }
        configuration.focusMode?.let { focusMode = focusModes.it() ?: throw IllegalStateException("no focus mode fits") }
    }

    fun takePicture(): PhotoResult = PhotoResult(if (running) pictureSize else null)

    companion object {
        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder internal constructor(@Suppress("UNUSED_PARAMETER") context: Context) {
    private var view: CameraView? = null
    private var focusSelector: FocusModeSelector = { firstOrNull() }

    fun into(view: CameraView): FotoapparatBuilder = apply { this.view = view }

    fun focusMode(selector: FocusModeSelector): FotoapparatBuilder = apply { focusSelector = selector }

    fun build(): Fotoapparat = Fotoapparat(view, focusSelector)
}
