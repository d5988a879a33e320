/*
 * Nested under DetectionHomeInfo.sectionOrder; price is a string and tags a string list, each null
 * when missing.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SectionOrder {
    var desc: String? = null

    var price: String? = null

    @SerializedName("sample_report_url")
    var sampleReportUrl: String? = null

    var tags: List<String>? = null

    var title: String? = null
}
