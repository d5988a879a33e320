/*
 * Wraps a default_city and a city list with top and bottom tip texts; its City fields must stay
 * Serializable too.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class VehicleDetectionCityEntry : Serializable {
    @SerializedName("default_city")
    var defaultCity: City? = null

    /**
     * The JSON key is citys, matched by the property name.
     */
    var citys: List<City>? = null

    @SerializedName("tips_top")
    var tipsTop: String? = ""

    @SerializedName("tips_bottom")
    var tipsBottom: String? = ""
}
