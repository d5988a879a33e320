/*
 * Works as a function on banner data: when its your_che list is non-empty, it makes the banner
 * visible and starts it with those images, and otherwise leaves the banner untouched.
 */
package com.ralrevel.toc.module.topic.detail

import app.extensions.show
import com.privetor.data.banner.BannerInfo
import com.youth.banner.Banner

class BannerLoader(private val banner: Banner) : (BannerInfo) -> Unit {
    override fun invoke(bannerInfo: BannerInfo) {
        onBannersLoaded(bannerInfo)
    }


    private fun onBannersLoaded(bannerInfo: BannerInfo) {
        if (!bannerInfo.your_che.isNullOrEmpty()) {
            banner.show()
            banner.setImages(bannerInfo.your_che)
                    .start()
        }
    }
}
