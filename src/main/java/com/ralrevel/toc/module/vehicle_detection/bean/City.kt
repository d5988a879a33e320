/*
 * Gson model for one city: string coordinates, a list of city codes, and Serializable because
 * VehicleDetectionCityEntry stores City values.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class City : Serializable {
    var initial: String? = null

    @SerializedName("city_code")
    var cityCode: List<String>? = null

    @SerializedName("city_id")
    var cityId: String? = ""

    @SerializedName("city_name")
    var cityName: String? = null

    var latitude: String? = null

    var longitude: String? = ""
}
