/*
 * Nested under DetectionHomeInfo.sectionFlow, it pairs a flow image url with a list of DescImgs.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SectionFlow {
    @SerializedName("desc_imgs")
    var descImgs: List<DescImgs>? = null

    @SerializedName("flow_img_url")
    var flowImgUrl: String? = null
}
