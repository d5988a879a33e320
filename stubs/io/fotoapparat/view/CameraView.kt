// Stand-in for Fotoapparat's preview view (io.fotoapparat is not served): a camera is a device, so
// the preview is a plain dark area, grey while the camera runs.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.BLACK)
    }

    internal fun showPreview(running: Boolean) {
        setBackgroundColor(if (running) Color.DKGRAY else Color.BLACK)
    }
}
