package com.ralrevel.toc.module.topic.detail

import app.extensions.show
import com.privetor.data.banner.BannerInfo
import com.youth.banner.Banner

class BannerLoader(private val banner: Banner) : (BannerInfo) -> Unit {
    override fun invoke(p1: BannerInfo) {
        onBannersLoaded(p1)
    }


    private fun onBannersLoaded(it: BannerInfo) {
        // A null or empty list leaves the banner as it was; it is shown and started only when
        // there are images.
        if (!it.your_che.isNullOrEmpty()) {
            banner.show()
            banner.setImages(it.your_che)
                    .start()
        }
    }
}
