/*
 * Sets up a Banner with the given image loader, a fixed style, the default transition and autoplay
 * every 3000 ms. It also sets a background drawable when the loader is a BannerImageLoader.
 */
package com.ralrevel.toc.helper

import android.util.Log
import app.extensions.choose

import com.privetor.activity.R
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoaderInterface

/**
 * TAG is "BannerHelper" or "" depending on choose(false, ...).
 */
object BannerHelper {
    private val TAG = choose(false, "BannerHelper", "")

    /**
     * JvmOverloads lets Java callers leave out indicatorGravity, in which case they get the
     * default of 6.
     */
    @JvmOverloads
    fun init(banner: Banner?,
             imageLoader: ImageLoaderInterface<*>,
             indicatorGravity: Int? = 6) {
        // A null banner is only logged, so the loader is never attached to anything.
        if (banner == null) {
            Log.i(TAG, "init: banner == null")
            return
        }
        banner.setImageLoader(imageLoader)
                .setBannerStyle(1)
                .setBannerAnimation(Transformer.Default)
                .setDelayTime(3000)
                .setIndicatorGravity(indicatorGravity!!)
                .isAutoPlay(true)
        // -1 means the loader has no own default background
        if (banner.background != null && imageLoader is BannerImageLoader<*>) {
            // This branch runs only when the banner already has a background, so a banner without
            // one stays without one.
            val resId = imageLoader.resId
            banner.setBackgroundResource(if (resId == -1) R.drawable.home_banner_default else resId)
        }
    }
}
