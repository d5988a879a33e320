/*
 * Adapts the app's ImageLoaderProvider to the chooser's ImageEngine interface, so the media grid
 * and preview load images through the app loader. Thumbnails, for both still images and GIFs, are
 * square and center-cropped at the requested size, with an optional placeholder. Full images, for
 * both still images and GIFs, are fit inside the view and ignore the resize hints. Each load is
 * skipped silently when the uri or the target view is null.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.privetor.imgloader.ImageLoaderProvider
import com.privetor.imgloader.ScaleType
import com.ralrevel.matisse.engine.ImageEngine

class ImageLoaderEngine : ImageEngine {

    /**
     * Builds a size×size center-crop request. For example, a size of 200 requests 200×200. A null
     * context is still passed to drawableBuilder here.
     */
    override fun loadThumbnail(context: Context?, size: Int, placeholderDrawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        if (uri != null && imageView != null) {
            val builder = ImageLoaderProvider.drawableBuilder(context)
                .load(uri)
                .size(size, size)
                .centerCrop(true)
            if (placeholderDrawable != null) {
                // The placeholder is applied only when one is given. Otherwise the loader's
                // default behaviour applies.
                builder.placeholderDrawable(placeholderDrawable)
            }
            builder.into(imageView)
        }
    }

    /**
     * Full image scaled to fit inside the view. Unlike the thumbnail loads, this also requires a non-null
     * context.
     */
    override fun loadImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        if (uri != null && imageView != null && context != null) {
            ImageLoaderProvider.drawableBuilder(context)
                .load(uri)
                .scaleType(ScaleType.CENTER_INSIDE)
                .into(imageView)
        }
    }

    /**
     * Returning true tells the chooser to route GIFs to loadGifImage and loadGifThumbnail.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }

    /**
     * Loads exactly as loadImage does.
     */
    override fun loadGifImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        loadImage(context, resizeX, resizeY, imageView, uri)
    }

    /**
     * Same loading as loadThumbnail: square, center-cropped, optional placeholder.
     */
    override fun loadGifThumbnail(context: Context?, size: Int, drawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        if (uri != null && imageView != null) {
            val builder = ImageLoaderProvider.drawableBuilder(context)
                .load(uri)
                .size(size, size)
                .centerCrop(true)
            if (drawable != null) {
                builder.placeholderDrawable(drawable)
            }
            builder.into(imageView)
        }
    }
}
