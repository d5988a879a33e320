/*
 * Gson model pairing an is_show flag string with an optional CarDetectionMsg holding a link, a
 * title and an inspector_logo.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class VehicleDetectionIsShow {
    @SerializedName("car_detail")
    var carDetectionMsg: CarDetectionMsg? = null

    /**
     * Stays the string "0" when the is_show key is missing.
     */
    @SerializedName("is_show")
    var isShow: String? = "0"

    @Keep
    class CarDetectionMsg {
        var link: String? = null

        var title: String? = null

        @SerializedName("inspector_logo")
        var inspectorLogo: String? = null
    }
}
