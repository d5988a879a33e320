/*
 * Holds payment data that Gson fills from a JSON response: an optional nested order block with
 * brand, series, contact and location fields, plus a price kept as a string.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class VehicleDetectionPayInfoEntry {

    @Keep
    class OrderInfo(
            @SerializedName("brand_id")
            var brandId: String = "",

            @SerializedName("series_id")
            var seriesId: String = "",

            @SerializedName("series_name")
            var seriesName: String = "",

            @SerializedName("brand_name")
            var brandNname: String = "",

            @SerializedName("contact_tel")
            var contactTel: String = "",

            @SerializedName("contact_address")
            var contactAddress: String = "",

            @SerializedName("contact_short_address")
            var contactShortAddress: String? = "",

            var contactor: String = "",

            var latitude: String = "",

            var longitude: String = "",

            var city_id: String = ""
    )

    @SerializedName("order_info")
    var orderInfo: OrderInfo? = null

    var price: String = ""
}
