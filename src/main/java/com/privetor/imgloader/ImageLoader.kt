/*
 * Builds and runs Glide requests from options gathered by the nested Builder: it either loads an
 * image model into a View or downloads it to a File. Builder setters only record values. Each call
 * to into, download, pause or resume creates a fresh ImageLoader, whose init copies those values,
 * and then acts once. The type fixed in the Builder constructor picks the Glide branch: bitmap,
 * GIF, blocking file download, or the default Drawable load. An optional Filter<T> is handed the
 * loaded resource or told of a failure, and its answer can stop Glide's default handling of the
 * target.
 */
package com.privetor.imgloader

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.privetor.imgloader.filter.Filter
import com.privetor.imgloader.transform.CircleCornerTransformation
import com.privetor.imgloader.transform.RotateTransformation
import java.io.File
import jp.wasabeef.glide.transformations.GrayscaleTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Holds a snapshot of one Builder's settings. The listed defaults are overwritten in init, so an
 * instance is only meaningful when built from a Builder. Only into() reads the view-related
 * options; download() uses just model, the size and the listener.
 */
class ImageLoader<T> constructor(var context: Context?, builder: Builder<T>) {
    /**
     * The value passed to Glide's load(); it stays 0 unless Builder.load() was called.
     */
    var model: Any = 0
    var isCircleCrop: Boolean = false
    var isGrayscale: Boolean = false
    var isAsBitmap: Boolean = false
    var isAsGif: Boolean = false
    var isAsFile: Boolean = false
    /**
     * Only a value above 0 adds a transformation; the -1 default adds none.
     */
    var blurRadius: Float = -1f
    /**
     * Width and height are used as a Glide override only when both are above 0, for example
     * size(200, 100); size(200, 0) leaves Glide to size from the target.
     */
    var width: Int = -1
    var height: Int = -1
    /**
     * -1 means no placeholder resource was set, and the placeholder(int) call is skipped.
     */
    var placeholderId: Int = -1
    var errorId: Int = -1
    var errorDrawable: Drawable? = null
    var placeholderDrawable: Drawable? = null
    /**
     * Only a positive radius adds a corner transformation in into(); the -1 default adds none.
     */
    var radius = -1

    var isDontAnimate: Boolean = false
    var isOriginalSize: Boolean = false
    /**
     * Receives the loaded resource through accept() and is asked isEnabled() on failure; null
     * means Glide's default handling is used unchanged.
     */
    var listener: Filter<T>? = null
    /**
     * NONE makes into() skip every explicit scaling call.
     */
    var scaleType: ScaleType = ScaleType.NONE

    init {
        this.model = builder.model
        this.isCircleCrop = builder.isCircleCrop
        this.isGrayscale = builder.isGrayscale
        this.blurRadius = builder.blurRadius
        this.radius = builder.radius
        this.placeholderId = builder.placeholderId
        this.placeholderDrawable = builder.placeholderDrawable
        this.errorId = builder.errorId
        this.errorDrawable = builder.errorDrawable
        this.height = builder.height
        this.width = builder.width
        this.listener = builder.listener
        // At most one of these three flags is true. TYPE_IMAGE or any unknown type value leaves
        // all three false, which sends into() to the default Drawable branch.
        this.isAsBitmap = builder.type == Builder.TYPE_BITMAP
        this.isAsGif = builder.type == Builder.TYPE_GIF
        this.isAsFile = builder.type == Builder.TYPE_FILE
        this.scaleType = builder.scaleType
        this.isOriginalSize = builder.isOriginalSize
        // GIF requests always get isDontAnimate true, whatever dontAnimate() was set to. The GIF
        // path does not read the flag, so it only acts for the other types.
        this.isDontAnimate = builder.type == Builder.TYPE_GIF || builder.isDontAnimate
    }

    /**
     * Pauses the requests of the Glide RequestManager tied to this context; with a null context
     * nothing happens.
     */
    fun pauseRequests() {
        context?.let {
            Glide.with(it).pauseRequests()
        }
    }

    /**
     * Counterpart of pauseRequests(); it does nothing when context is null.
     */
    fun resumeRequests() {
        context?.let {
            Glide.with(it).resumeRequests()
        }
    }

    /**
     * Returns the downloaded file only for a TYPE_FILE builder with a non-null context; in every
     * other case it returns null. The request is submitted and then waited on with get(), so this
     * call blocks. Glide requires it to run off the main thread, and a failed load surfaces as an
     * exception from get().
     */
    fun download(): File? {
        if (!isAsFile) {
            return null
        }
        return context?.let {
            when {
                height > 0 && width > 0 -> {
                    // Both dimensions are positive, so the download is submitted with the explicit
                    // size.
                    return@let Glide.with(it)
                        .downloadOnly()
                        .load(model)
                        .listener(object : RequestListener<File> {
                            override fun onResourceReady(
                                resource: File?,
                                model: Any?,
                                target: Target<File>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // The cast is unchecked, so the builder's T must be File for this
                                // path. When the filter accepts the file, true is returned to
                                // Glide as "handled"; otherwise, or with no filter, false.
                                if (listener?.accept(resource as T) ?: false) return true

                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<File>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On failure the filter's isEnabled() value is returned to Glide
                                // as the handled flag; with no filter it is false.
                                return listener?.isEnabled() ?: false
                            }

                        })
                        .submit(width, height)
                        .get()
                }
                else -> {
                    // Reached when either dimension is 0 or negative, for example size(300, 0) or
                    // the -1 defaults. The download is then submitted with no size, which Glide
                    // treats as the original size.
                    return@let Glide.with(it)
                        .downloadOnly()
                        .load(model)
                        .listener(object : RequestListener<File> {
                            override fun onResourceReady(
                                resource: File?,
                                model: Any?,
                                target: Target<File>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Same unchecked cast and accept rule as in the sized branch: T
                                // must be File.
                                if (listener?.accept(resource as T) ?: false) return true

                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<File>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Same failure rule as the sized branch: isEnabled() decides the
                                // handled flag.
                                return listener?.isEnabled() ?: false
                            }

                        })
                        .submit()
                        .get()
                }
            }
        }
    }


    /**
     * Builds one Glide request for the view and starts it asynchronously. An ImageView gets the
     * result through Glide's own ImageView target. Any other View gets it as its background
     * through a CustomViewTarget. isAsBitmap is checked first, then isAsGif, and everything else,
     * TYPE_FILE included, takes the plain Drawable load. The builder chain is rebuilt separately
     * in each of the six branches, so a change to one option must be repeated in all of them.
     */
    @UiThread
    fun into(targetView: View) {
        // Built once and shared by every branch. The list order is the order Glide applies them:
        // grayscale, then the blurRadius one, then circle crop, then corners. For example,
        // grayscale() plus circleCrop() yields a gray circular image.
        val transformations: ArrayList<Transformation<Bitmap>> = ArrayList()
        if (isGrayscale) {
            transformations.add(GrayscaleTransformation())
        }
        // A positive blurRadius is passed as-is to RotateTransformation.
        if (blurRadius > 0) {
            transformations.add(RotateTransformation(blurRadius))
        }
        // Independent of radius, so circleCrop() and radius(10) together add both transformations.
        if (isCircleCrop) {
            transformations.add(CropCircleTransformation())
        }
        // A corner radius is used only when it is positive. With CENTER_CROP it goes through
        // CircleCornerTransformation; with any other scale type it goes through RoundedCornersTransformation(radius, 0).
        if (scaleType == ScaleType.CENTER_CROP && radius > 0) {
            transformations.add(CircleCornerTransformation(radius))
        } else if (radius > 0) {
            transformations.add(RoundedCornersTransformation(radius, 0))
        }

        // With a null context no request is made and nothing happens to the view.
        context?.let {
            // Glide.with refuses a destroyed Activity, so loads for a finishing or destroyed one
            // are dropped here.
            if (it is FragmentActivity) {
                if (it.isFinishing || it.isDestroyed) {
                    return
                }
            }
            // Repeats the same finishing or destroyed check for any Activity context.
            if (it is Activity) {
                if (it.isFinishing || it.isDestroyed) {
                    return
                }
            }

            when {
                // The flags are mutually exclusive because init derives them from the single type
                // value.
                isAsBitmap -> {
                    when (targetView) {
                        is ImageView -> {
                            // The bitmap load into an ImageView: Glide places the result into the
                            // view unless a listener reports it handled.
                            Glide.with(it)
                                .asBitmap()
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        // Glide keeps only the last placeholder set. When both an
                                        // id and a drawable are given, the drawable applied below
                                        // wins; the same holds for error further down.
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    // Turns off Glide's transition for this request; it is set
                                    // only when dontAnimate() was called.
                                    if (isDontAnimate) requestBuilder.dontAnimate()

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        // originalSize() takes precedence over size(). With both
                                        // set, for example size(200, 100), the request still uses
                                        // SIZE_ORIGINAL.
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {

                                        }
                                    }

                                    // NONE adds no scaling call. For an ImageView, Glide can then
                                    // pick a scaling from the view's own scale type when no
                                    // transformation has been set.
                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }

                                    // The spread array is passed as one combined transformation,
                                    // applied in the list's order.
                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }

                                    // The listener is attached only when a filter exists, so with
                                    // none Glide handles success and failure by itself.
                                    if (listener != null) {
                                        requestBuilder.listener(object : RequestListener<Bitmap> {
                                            override fun onResourceReady(
                                                bitmap: Bitmap?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                dataSource: DataSource?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                // T must be Bitmap here. When accept returns true,
                                                // Glide is told the result is handled and does not
                                                // put the bitmap into the ImageView, so the filter
                                                // must show it itself.
                                                if (listener?.accept(bitmap as T) ?: false) return true

                                                return false
                                            }

                                            override fun onLoadFailed(
                                                e: GlideException?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                // Returning true when isEnabled() holds makes Glide
                                                // skip the target's failure handling, so no error
                                                // image is shown.
                                                return listener?.isEnabled() ?: false
                                            }

                                        })
                                    }


                                    // Starts the load; Glide cancels any earlier request on the
                                    // same ImageView.
                                    requestBuilder.into(targetView)
                                }
                        }
                        else -> {
                            // The bitmap load into a non-ImageView: the bitmap ends up as the
                            // view's background.
                            Glide.with(it)
                                .asBitmap()
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {

                                        }
                                    }

                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }

                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }

                                    // Here dontAnimate is applied after the transformations; the
                                    // order of these option calls does not change the result.
                                    if (isDontAnimate) requestBuilder.dontAnimate()

                                    // No RequestListener is attached in this branch; the filter is
                                    // consulted inside the target callbacks. CustomViewTarget
                                    // waits for the view's laid-out size unless an override was
                                    // set above.
                                    requestBuilder.into(object : CustomViewTarget<View, Bitmap>(targetView) {
                                        // Left empty, so when Glide clears the request the view
                                        // keeps whatever background it last got.
                                        override fun onResourceCleared(placeholder: Drawable?) {
                                        }

                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            // An accepting filter takes over the bitmap and the
                                            // background is left unchanged; otherwise it is
                                            // wrapped in a BitmapDrawable and set as background.
                                            if (listener?.accept(resource as T) ?: false) return
                                            view.background = BitmapDrawable(resource)
                                        }

                                        // The isEnabled() result is discarded, and the error
                                        // drawable is never applied to the background.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            listener?.isEnabled()
                                        }
                                    })
                                }
                        }
                    }
                }
                // Only TYPE_GIF reaches here. Neither GIF branch applies dontAnimate.
                isAsGif -> {
                    when (targetView) {
                        is ImageView -> {
                            // No RequestListener is attached in this branch, so the filter is
                            // never consulted for a GIF shown in an ImageView.
                            Glide.with(it)
                                .asGif()
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {

                                        }
                                    }

                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }

                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }

                                    // Glide's ImageView target displays the GifDrawable.
                                    requestBuilder.into(targetView)

                                }
                        }
                        else -> {
                            // The GIF load into a non-ImageView: the GifDrawable becomes the
                            // view's background.
                            Glide.with(it)
                                .asGif()
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {
                                        }
                                    }

                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }

                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }

                                    // The GIF version of the background target; here T must be
                                    // GifDrawable.
                                    requestBuilder.into(object : CustomViewTarget<View, GifDrawable>(targetView) {
                                        // Empty, so clearing the request leaves the current
                                        // background in place.
                                        override fun onResourceCleared(placeholder: Drawable?) {
                                        }

                                        override fun onResourceReady(
                                            resource: GifDrawable,
                                            transition: Transition<in GifDrawable>?
                                        ) {
                                            // An accepting filter keeps the GIF off the
                                            // background; otherwise the GifDrawable itself is set
                                            // as the background.
                                            if (listener?.accept(resource as T) ?: false) return
                                            view.background = resource
                                        }

                                        // As in the bitmap branch, the isEnabled() result is
                                        // discarded on failure.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            listener?.isEnabled()
                                        }
                                    })

                                }
                        }
                    }
                }
                else -> {
                    // Handles TYPE_IMAGE, unknown type values and TYPE_FILE, because into() never
                    // checks isAsFile. The resource type is Glide's default Drawable.
                    when (targetView) {
                        is ImageView -> {
                            // Same option order as the bitmap ImageView branch, except that
                            // dontAnimate is applied after the transformations.
                            Glide.with(it)
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {

                                        }
                                    }

                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }

                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }

                                    if (isDontAnimate) requestBuilder.dontAnimate()

                                    if (listener != null) {
                                        requestBuilder.listener(object : RequestListener<Drawable> {
                                            override fun onResourceReady(
                                                drawable: Drawable?,
                                                model: Any?,
                                                target: Target<Drawable>?,
                                                dataSource: DataSource?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                // T must be Drawable or a supertype. An accepted
                                                // drawable is reported handled, so Glide does not
                                                // set it on the ImageView.
                                                if (listener?.accept(drawable as T) ?: false) return true

                                                return false
                                            }

                                            override fun onLoadFailed(
                                                e: GlideException?,
                                                model: Any?,
                                                target: Target<Drawable>?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                // isEnabled() true suppresses Glide's error handling
                                                // on the ImageView.
                                                return listener?.isEnabled() ?: false
                                            }

                                        })
                                    }

                                    // Starts the load; Glide cancels any earlier request on the
                                    // same ImageView.
                                    requestBuilder.into(targetView)
                                }
                        }
                        else -> {
                            // The default Drawable load into a non-ImageView: the result becomes
                            // the view's background.
                            Glide.with(it)
                                .load(model)
                                .let { requestBuilder ->
                                    when {
                                        placeholderId != -1 -> {
                                            requestBuilder.placeholder(placeholderId)
                                        }
                                    }

                                    when {
                                        placeholderDrawable != null -> {
                                            requestBuilder.placeholder(placeholderDrawable!!)
                                        }
                                    }

                                    when {
                                        errorId != -1 -> {
                                            requestBuilder.error(errorId)
                                        }
                                    }

                                    when {
                                        errorDrawable != null -> {
                                            requestBuilder.error(errorDrawable!!)
                                        }
                                    }

                                    when {
                                        isOriginalSize -> {
                                            requestBuilder.override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                        }
                                        height > 0 && width > 0 -> {
                                            requestBuilder.override(width, height)
                                        }
                                        else -> {
                                        }
                                    }

                                    when (scaleType) {
                                        ScaleType.CENTER_INSIDE -> {
                                            requestBuilder.centerInside()
                                        }
                                        ScaleType.FIT_CENTER -> {
                                            requestBuilder.fitCenter()
                                        }
                                        ScaleType.CENTER_CROP -> {
                                            requestBuilder.centerCrop()
                                        }
                                        else -> {

                                        }
                                    }


                                    if (transformations.isNotEmpty()) {
                                        requestBuilder.transform(*transformations.toTypedArray())
                                    }


                                    if (isDontAnimate) requestBuilder.dontAnimate()

                                    // Sets the loaded Drawable as the view's background through a
                                    // CustomViewTarget sized from the view unless overridden.
                                    requestBuilder.into(object : CustomViewTarget<View, Drawable>(targetView) {
                                        // Empty, so a cleared request leaves the last background
                                        // in place.
                                        override fun onResourceCleared(placeholder: Drawable?) {
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            transition: Transition<in Drawable>?
                                        ) {
                                            // A filter that accepts the drawable takes it over,
                                            // and the background is then not changed.
                                            if (listener?.accept(resource as T) ?: false) return
                                            view.background = resource
                                        }

                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            // The isEnabled() result is ignored here, and the
                                            // view's background is untouched on failure.
                                            listener?.isEnabled()
                                        }
                                    })
                                }
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects options through chained setters. The type, fixed here and defaulting to TYPE_IMAGE,
     * selects the loading branch, and it cannot be changed later. Every setter returns the same
     * builder. Because each terminal call snapshots the current values into a new ImageLoader, the
     * builder can be reused, and changes after a call do not affect requests already started.
     */
    class Builder<T> constructor(private val context: Context?, internal val type: Int = TYPE_IMAGE) {
        /**
         * Stays 0 unless load() is called.
         */
        internal var model: Any = 0
        internal var isCircleCrop: Boolean = false
        internal var isGrayscale: Boolean = false
        internal var blurRadius: Float = -1f
        internal var width: Int = -1
        internal var height: Int = -1
        internal var placeholderId: Int = -1
        internal var placeholderDrawable: Drawable? = null
        internal var errorId: Int = -1
        internal var errorDrawable: Drawable? = null
        internal var radius = -1

        /**
         * Forced true for TYPE_GIF in ImageLoader's init, but the GIF branches never read it.
         */
        internal var isDontAnimate: Boolean = false
        internal var isOriginalSize: Boolean = false
        internal var listener: Filter<T>? = null
        internal var scaleType: ScaleType = ScaleType.NONE

        /**
         * Accepts any object and hands it to Glide's load() unchanged; which model types work is
         * up to Glide.
         */
        fun load(url: Any): Builder<T> {
            this.model = url
            return this
        }

        /**
         * Sets only the flag; the crop is added as a transformation in into().
         */
        fun circleCrop(): Builder<T> {
            isCircleCrop = true
            return this
        }

        fun grayscale(): Builder<T> {
            this.isGrayscale = true
            return this
        }

        /**
         * Passing false leaves any scale type already set unchanged rather than resetting it to
         * NONE.
         */
        @Deprecated("弃用", ReplaceWith("scaleType(ScaleType.CENTER_CROP)"))
        fun centerCrop(isCenterCrop: Boolean): Builder<T> {
            if (isCenterCrop) {
                this.scaleType = ScaleType.CENTER_CROP
            }
            return this
        }

        /**
         * Stored as given; into() and download() use them only when both are above 0, and
         * originalSize() overrides them in into().
         */
        fun size(width: Int, height: Int): Builder<T> {
            this.width = width
            this.height = height
            return this
        }

        /**
         * Calling it with no argument resets the scale type to NONE.
         */
        fun scaleType(scaleType: ScaleType = ScaleType.NONE): Builder<T> {
            this.scaleType = scaleType
            return this
        }

        /**
         * Once set it cannot be turned off, and in into() it takes precedence over size().
         */
        fun originalSize(): Builder<T> {
            this.isOriginalSize = true
            return this
        }

        /**
         * T must match the resource produced by the chosen type, because the casts to T are
         * unchecked.
         */
        fun listener(listener: Filter<T>): Builder<T> {
            this.listener = listener
            return this
        }

        /**
         * -1 is the value meaning no resource, so placeholder(-1) disables it again.
         */
        fun placeholder(placeholderId: Int): Builder<T> {
            this.placeholderId = placeholderId
            return this
        }

        /**
         * In into() a placeholder drawable is applied after the id and replaces it.
         */
        fun placeholderDrawable(placeHolder: Drawable): Builder<T> {
            this.placeholderDrawable = placeHolder
            return this
        }

        /**
         * Takes effect only for values above 0.
         */
        fun blurRadius(blurRadius: Float): Builder<T> {
            this.blurRadius = blurRadius
            return this
        }

        /**
         * Takes effect only when positive; with CENTER_CROP it uses CircleCornerTransformation,
         * otherwise RoundedCornersTransformation.
         */
        fun radius(radius: Int): Builder<T> {
            this.radius = radius
            return this
        }

        /**
         * As with placeholder, -1 means none, and errorDrawable() takes precedence when both are
         * set.
         */
        fun error(errorId: Int): Builder<T> {
            this.errorId = errorId
            return this
        }

        /**
         * Applied after the error id in into(), so it wins when both are set.
         */
        fun errorDrawable(error: Drawable): Builder<T> {
            this.errorDrawable = error
            return this
        }

        /**
         * For a TYPE_GIF builder this has no effect; the GIF path does not read the flag.
         */
        fun dontAnimate(): Builder<T> {
            this.isDontAnimate = true
            return this
        }

        /**
         * Builds a throwaway ImageLoader only to reach Glide for this builder's context; with a
         * null context it does nothing.
         */
        fun pause() {
            ImageLoader<T>(this.context, this).pauseRequests()
        }

        /**
         * Resumes the requests that pause() paused for the same context.
         */
        fun resume() {
            ImageLoader<T>(this.context, this).resumeRequests()
        }

        /**
         * Snapshots the current settings and starts one asynchronous load into the view. It does
         * nothing when the context is null or is a finishing or destroyed Activity.
         */
        fun into(view: View) {
            ImageLoader<T>(this.context, this).into(view)
        }


        /**
         * Blocking; returns null unless the builder type is TYPE_FILE and the context is non-null.
         */
        fun download(): File?{
            return ImageLoader<T>(this.context, this).download()
        }

        /**
         * Type values chosen in the Builder constructor. ImageLoader's init compares against 2, 3
         * and 4, and treats every other value like TYPE_IMAGE.
         */
        companion object {
            const val TYPE_IMAGE = 1
            const val TYPE_BITMAP = 2
            const val TYPE_GIF = 3
            const val TYPE_FILE = 4
        }
    }

    companion object {
        /**
         * Glide's marker for using the resource's own dimensions; passed for both width and height
         * when originalSize() is set.
         */
        private const val SIZE_ORIGINAL = Target.SIZE_ORIGINAL
    }
}
