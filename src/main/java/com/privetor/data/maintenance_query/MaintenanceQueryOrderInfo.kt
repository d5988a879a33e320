/*
 * Serializable holder for a maintenance query order's vehicle data. Gson maps it from snake_case
 * keys, including check_license. Every field is a nullable string that starts out empty.
 */
package com.privetor.data.maintenance_query

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MaintenanceQueryOrderInfo : Serializable {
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
    @SerializedName(value = "check_license")
    var checkLicense: String? = ""
}
