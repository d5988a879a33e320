/*
 * Serializable holder for an order's vehicle data, read and written by Gson with snake_case JSON
 * keys where annotated; most fields are nullable strings that start out empty.
 */
package com.privetor.data.compQuery

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CompQueryOrderInfo : Serializable {
    @SerializedName(value = "order_id")
    var orderId: String? = ""
    var vin: String? = ""
    var vinPic: String? = ""
    @SerializedName(value = "check_report")
    var checkReport: String? = ""
    @SerializedName(value = "register_pic")
    var registerPic: String? = ""
    @SerializedName(value = "engine_no")
    var engineNo: String? = ""
    @SerializedName(value = "license_plate")
    var licensePlate: String? = ""
    var ignoreRegisterPic: String? = "0"
}
