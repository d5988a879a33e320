/*
 * Serializable order record whose nullable string fields default to empty, with Gson mapping
 * snake_case JSON keys onto camelCase properties. vin and ignoreRegisterPic carry no annotation,
 * so their names match as written.
 */
package com.privetor.data.accident_vehicle

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AccindentOrderInfo : Serializable {
    var vin: String? = ""
    @SerializedName("check_report")
    var checkReport: String? = ""
    @SerializedName("register_pic")
    var registerPic: String? = ""
    @SerializedName("engine_no")
    var engineNo: String? = ""
    @SerializedName("license_plate")
    var licensePlate: String? = ""
    var ignoreRegisterPic :String? = ""
}
