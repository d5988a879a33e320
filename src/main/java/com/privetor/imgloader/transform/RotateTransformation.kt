/*
 * A Glide bitmap transformation that rotates the whole image by a fixed number of degrees and does
 * not use the requested output size. Equality, hash code and disk cache key are all derived from
 * the degrees, so images rotated by different angles are cached apart.
 */
package com.privetor.imgloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import jp.wasabeef.glide.transformations.BitmapTransformation

import java.security.MessageDigest

internal class RotateTransformation(private val degrees: Float) :
    BitmapTransformation() {
    private val VERSION = 1

    private val KEY = "com.privetor.imgloader.transform.RotateTransformation" + VERSION

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // Filtering is on, and the output bounds fit the rotated source, so angles that are not
        // multiples of 90 produce a larger bitmap.
        return Bitmap.createBitmap(
            toTransform,
            0, 0, toTransform.width, toTransform.height, matrix, true
        )
    }


    override fun equals(o: Any?): Boolean {
        return o is RotateTransformation && o.degrees == degrees
    }

    override fun hashCode(): Int {
        // Fractional degrees are truncated here, so 45.5 and 45.9 share KEY.hashCode() + 45000;
        // equals still tells them apart.
        return KEY.hashCode() + degrees.toInt() * 1000
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((KEY + degrees).toByteArray(Key.CHARSET))
    }
}
