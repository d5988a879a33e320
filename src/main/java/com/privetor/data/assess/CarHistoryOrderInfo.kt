/*
 * Serializable order record whose nullable string fields default to empty, with Gson mapping
 * snake_case JSON keys such as order_id or mile_age onto camelCase properties. Every value,
 * including ids, dates and mileage, is held as a string, so any parsing is left to the code that
 * reads it.
 */
package com.privetor.data.assess

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CarHistoryOrderInfo : Serializable {
    @SerializedName("order_id")
    var orderId: String? = ""
    var vin: String? = ""
    @SerializedName("engine_no")
    var engineNo: String? = ""
    @SerializedName("license_plate")
    var licensePlate: String? = ""
    @SerializedName("city_id")
    var cityId: String? = ""
    @SerializedName("reg_date")
    var regDate: String? = ""
    @SerializedName("brand_id")
    var brandId: String? = ""
    @SerializedName("model_id")
    var modelId: String? = ""
    @SerializedName("series_id")
    var seriesId: String? = ""
    /**
     * vinPic and seriesName have no SerializedName, so Gson matches them by their property names
     * exactly as written.
     */
    var vinPic: String? = ""
    var seriesName: String? = ""
    @SerializedName("mile_age")
    var mileAge: String? = ""
    @SerializedName("check_report")
    var checkReport: String? = ""
    @SerializedName("license_pic")
    var licensePic: String? = ""
    @SerializedName("check_license")
    var checkLicense: String? = ""
    @SerializedName("register_pic")
    var registerPic: String? = ""
}
