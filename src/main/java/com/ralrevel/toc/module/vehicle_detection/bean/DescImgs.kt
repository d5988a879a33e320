/*
 * Gson model for one image: its url, an optional redirect_url, and width and height kept as
 * strings.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class DescImgs {
    var height: String? = null

    @SerializedName("redirect_url")
    var redirectUrl: String? = null

    var url: String? = null

    var width: String? = null
}
