/*
 * Entry points for Kotlin and Java onto BannerHelper.init. @JvmOverloads gives Java a two-argument
 * overload with gravity 6, and initBanner always uses that default.
 */
package com.ralrevel.toc.helper

import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoaderInterface

/**
 * Returns the same banner so calls can chain; a null indicatorGravity is not allowed.
 */
@JvmOverloads
fun Banner.init(imageLoader: ImageLoaderInterface<*>, indicatorGravity: Int? = 6): Banner {
    BannerHelper.init(this, imageLoader, indicatorGravity)
    return this
}

/** Sets up [banner] with [imageLoader] and returns it, for callers that keep the banner. */
fun initBanner(banner: Banner, imageLoader: ImageLoaderInterface<*>): Banner = banner.init(imageLoader)
