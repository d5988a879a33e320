/*
 * Factory for ImageLoader.Builder instances typed by the result they load. Each builder passes the
 * request-type code the comments describe: 2 for Bitmap, 3 for GIF, 4 for File.
 */
package com.privetor.imgloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.privetor.imgloader.ImageLoader.Builder

import java.io.File

object ImageLoaderProvider {

    // 请求类型：3 为 GIF
    private fun gifBuilder(context: Context?): Builder<GifDrawable> {
        return Builder(context, 3)
    }

    // 请求类型：2 为 Bitmap
    fun bitmapBuilder(context: Context?): Builder<Bitmap> {
        return Builder(context, 2)
    }

    // 请求类型：4 为 File
    fun fileBuilder(context: Context?): Builder<File> {
        return Builder(context, 4)
    }

    /**
     * Uses the Builder constructor that takes no request-type code.
     */
    fun drawableBuilder(context: Context?): Builder<Drawable> {
        return Builder(context)
    }
}
