/*
 * Collects image-loading options through chained setters and, on load(), replays them onto a
 * drawable request from ImageLoaderProvider, then hands that request to the target view. The
 * setters only store values in private fields, and nothing reaches the loader until load() runs,
 * so every option must be set before it. The builder keeps its state after loading, so load(url)
 * can reuse the same options for another address. Success and error are reported first to the
 * plain lambdas and then to the LoadListener.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import com.privetor.imgloader.ImageLoaderProvider
import com.privetor.imgloader.ScaleType
import com.privetor.imgloader.filter.Filter

class ImageRequestBuilder {

    val context: Context

    private var url: String?
    private var placeholderDrawable: Drawable? = null
    private var errorDrawable: Drawable? = null
    /**
     * -1 means no explicit size, and load() applies a size only when both width and height are
     * positive, so setting just one of them has no effect.
     */
    private var width = -1
    private var height = -1
    private var target: View? = null
    private var circleCrop: Boolean = false
    private var cornerRadius: Float = 0f
    private var errorCallback: (() -> Unit)? = null
    private var successCallback: (() -> Unit)? = null
    private var listener: LoadListener? = null
    private var config = Bitmap.Config.RGB_565

    constructor(context: Context) : this(context, null)

    constructor(context: Context, url: String?) {
        this.context = context
        this.url = url
    }

    interface LoadListener {
        fun onSuccess()
        fun onError()
    }

    fun load() {
        // A null url is passed to the loader as an empty string, so the request is still built.
        val builder = ImageLoaderProvider.drawableBuilder(context).load(url ?: "")
        placeholderDrawable?.let { builder.placeholderDrawable(it) }
        errorDrawable?.let { builder.errorDrawable(it) }
        if (width > 0 && height > 0) {
            builder.size(width, height)
        }
        if (target is ImageView) {
            builder.scaleType(ScaleType.CENTER_INSIDE)
        }
        // Circle crop wins over corner radius, so when both are set the radius is ignored. The
        // radius is truncated to an Int, so 4.7f becomes 4.
        if (circleCrop) {
            builder.circleCrop()
        } else if (cornerRadius > 0) {
            builder.radius(cornerRadius.toInt())
        }
        // The loader calls isEnabled when the load fails and accept when the image is ready.
        builder.listener(object : Filter<Drawable>() {
            override fun isEnabled(): Boolean {
                errorCallback?.invoke()
                this@ImageRequestBuilder.listener?.onError()
                return false
            }

            override fun accept(element: Drawable?): Boolean {
                successCallback?.invoke()
                this@ImageRequestBuilder.listener?.onSuccess()
                return false
            }
        })
        // Without a target, into is never called, and the options above are only applied to the
        // builder.
        target?.let { builder.into(it) }
    }

    /**
     * Replaces the stored url and loads again, keeping every other option from earlier setters.
     */
    fun load(url: String?) {
        this.url = url
        load()
    }

    fun loadWithErrorCallback(callback: () -> Unit) {
        setOnError(callback).load()
    }

    fun setListener(listener: LoadListener?): ImageRequestBuilder {
        this.listener = listener
        return this
    }

    fun setUrl(url: String?): ImageRequestBuilder {
        this.url = url
        return this
    }

    fun setConfig(config: Bitmap.Config): ImageRequestBuilder {
        this.config = config
        return this
    }

    fun setPlaceholderRes(@DrawableRes resId: Int): ImageRequestBuilder {
        // -1 acts as a no-resource marker and leaves any earlier placeholder in place. Any other
        // id is resolved to a drawable through context.
        if (resId == -1) {
            return this
        } else return setPlaceholderDrawable(ContextCompat.getDrawable(this.context, resId))
    }

    fun setPlaceholderDrawable(placeholderDrawable: Drawable?): ImageRequestBuilder {
        this.placeholderDrawable = placeholderDrawable
        return this
    }

    fun setErrorRes(@DrawableRes resId: Int): ImageRequestBuilder {
        if (resId == -1) {
            return this
        } else return setErrorDrawable(ContextCompat.getDrawable(this.context, resId))
    }

    fun setErrorDrawable(errorDrawable: Drawable?): ImageRequestBuilder {
        this.errorDrawable = errorDrawable
        return this
    }

    fun setSize(width: Int, height: Int): ImageRequestBuilder {
        this.width = width
        this.height = height
        return this
    }

    fun setSizeDp(width: Float, height: Float): ImageRequestBuilder {
        // Converts with the display density and truncates: 33dp at density 1.5 gives 49.5, which
        // is stored as 49 pixels.
        this.width = dpToPx(width).toInt()
        this.height = dpToPx(height).toInt()
        return this
    }

    private fun dpToPx(dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dp * scale
    }

    fun setCircleCrop(circleCrop: Boolean): ImageRequestBuilder {
        this.circleCrop = circleCrop
        return this
    }

    fun setCornerRadius(@FloatRange(from = 0.0) cornerRadius: Float): ImageRequestBuilder {
        this.cornerRadius = cornerRadius
        return this
    }

    /**
     * Only one error lambda is kept, so a later call replaces the earlier one.
     */
    fun setOnError(callback: () -> Unit): ImageRequestBuilder {
        this.errorCallback = callback
        return this
    }

    fun setOnSuccess(callback: () -> Unit): ImageRequestBuilder {
        this.successCallback = callback
        return this
    }

    fun into(target: View): ImageRequestBuilder {
        this.target = target
        return this
    }

    // Short names the loader's callers use for the setters above.
    fun url(url: String?) = setUrl(url)

    fun placeholder(@DrawableRes resId: Int) = setPlaceholderRes(resId)

    fun error(@DrawableRes resId: Int) = setErrorRes(resId)

    fun radius(radius: Float) = setCornerRadius(radius)

    /**
     * Same as radius: both only store the corner radius, which load() ignores while circle crop is
     * on.
     */
    fun corner(radius: Float) = setCornerRadius(radius)

    fun circle(circleCrop: Boolean) = setCircleCrop(circleCrop)

    fun size(width: Float, height: Float) = setSizeDp(width, height)

    fun resize(width: Int, height: Int) = setSize(width, height)

    fun setLoadListener(listener: LoadListener?) = setListener(listener)

    fun loadUrl(url: String?) = load(url)

    /**
     * Registers callback as the success callback, then starts the load.
     */
    fun loadWithListener(callback: () -> Unit) = setOnSuccess(callback).load()
}
