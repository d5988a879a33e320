/*
 * Top-level Gson model with banner_img_url and banner_video_url strings and the nested SectionFlow
 * and SectionOrder objects; each field stays null when its key is absent.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class DetectionHomeInfo {
    @SerializedName("banner_img_url")
    var bannerImgUrl: String? = null

    @SerializedName("banner_video_url")
    var bannerVideoUrl: String? = null

    @SerializedName("section_flow")
    var sectionFlow: SectionFlow? = null

    @SerializedName("section_order")
    var sectionOrder: SectionOrder? = null
}
