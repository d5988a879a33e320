/*
 * Drives one ImageView through upload states with alpha and a colour filter. showPhoto leaves the
 * image at half opacity until complete or reportFailure. reportFailure lays a translucent red
 * filter over the picture. show decodes at a quarter of the width and height; an empty path keeps
 * the picture shown before.
 */
package com.ralrevel.toc.helper

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView

/**
 * Shows the picture a form was filled from: dimmed while its upload runs, plain once complete,
 * red-tinted when it failed or could not be read.
 */
class PhotoPreviewHelper(private val imageView: ImageView) {

    fun showPhoto(path: String?) {
        show(path)
        imageView.alpha = 0.5f
    }

    fun showErrorPhoto(path: String?) {
        show(path)
        reportFailure()
    }

    fun complete() {
        imageView.clearColorFilter()
        imageView.alpha = 1f
    }

    fun reportFailure() {
        imageView.alpha = 1f
        imageView.setColorFilter(Color.argb(0x66, 0xFF, 0, 0))
    }

    fun reset() {
        imageView.setImageDrawable(null)
        imageView.clearColorFilter()
        imageView.alpha = 1f
    }

    private fun show(path: String?) {
        imageView.clearColorFilter()
        if (path.isNullOrEmpty()) return
        val options = BitmapFactory.Options().apply { inSampleSize = 4 }
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options))
    }
}
