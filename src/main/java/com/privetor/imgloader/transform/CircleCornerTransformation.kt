/*
 * A Glide bitmap transformation that center-crops the image to the requested size, then redraws it
 * with rounded corners of the given radius. transform does the crop and passes the result to
 * roundCorners. roundCorners draws into a same-sized ARGB_8888 bitmap, taking one from the pool
 * first and allocating one if none comes back. equals, hashCode and the disk cache key all depend
 * on the radius, so Glide caches results for different radii separately.
 */
package com.privetor.imgloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader.TileMode

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import jp.wasabeef.glide.transformations.BitmapTransformation

import java.security.MessageDigest

internal class CircleCornerTransformation(private val radius: Int = 0) :
    BitmapTransformation() {
    private val VERSION = 1

    private val KEY = "com.privetor.imgloader.transform.CircleCornerTransformation" + VERSION

    /**
     * 四个角的圆度
     */

    private fun roundCorners(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        // Reuse a pooled ARGB_8888 bitmap matching the source size; the next lines allocate a
        // fresh one only when the pool returns nothing.
        var result = pool.get(bitmap.width, bitmap.height, ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.width, bitmap.height, ARGB_8888)
        }
        result ?: throw NullPointerException()
        val canvas = Canvas(result)
        val paint = Paint()
        //TileMode.CLAMP: 边缘拉伸
        paint.shader = BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP)
        //抗锯齿
        paint.isAntiAlias = true
        //绘制圆角矩形 画布
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // The clamped shader paints the source pixels inside the rounded rectangle and leaves the
        // corners outside it undrawn. Equal x and y radii give circular corners, and a radius of 0
        // gives a plain rectangular copy.
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return result
    }


    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        //对图像进行缩放
        val bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return roundCorners(pool, bitmap)
    }


    override fun equals(o: Any?): Boolean {
        return o is CircleCornerTransformation && o.radius == radius
    }

    override fun hashCode(): Int {
        // Example: radius 8 gives KEY.hashCode() + 8000.
        return KEY.hashCode() + radius * 1000
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Example: radius 8 feeds the string KEY + "8", ending in "CircleCornerTransformation18",
        // into the digest.
        messageDigest.update((KEY + radius).toByteArray(Key.CHARSET))
    }

}
