// Stand-in for Fotoapparat's picture results (io.fotoapparat is not served). A camera is a device:
// the "photo" is a plain grey image of the camera's picture size, as a bitmap or a JPEG file, and
// the callback comes on the main thread. A picture taken while the camera is stopped is null.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution
import java.io.File
import java.io.FileOutputStream

data class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

class PendingResult<T> internal constructor(private val produce: () -> T?) {

    fun whenAvailable(callback: (T?) -> Unit) {
        val value = try {
            produce()
        } catch (e: Exception) {
            null
        }
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

class PhotoResult internal constructor(private val size: Resolution?) {

    private fun plainImage(resolution: Resolution): Bitmap =
        Bitmap.createBitmap(resolution.width.coerceAtLeast(1), resolution.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.GRAY) }

    fun toBitmap(sizeTransformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> = PendingResult {
        size?.let { BitmapPhoto(plainImage(sizeTransformer(it)), 0) }
    }

    fun saveToFile(file: File): PendingResult<Unit> = PendingResult {
        size?.let {
            val image = plainImage(it)
            FileOutputStream(file).use { out -> image.compress(Bitmap.CompressFormat.JPEG, 90, out) }
            image.recycle()
        }
    }
}
