/*
 * Result of a VIN check: basic vehicle info, required order items, message.
 */
package com.privetor.data.vin

import com.google.gson.annotations.SerializedName

class CheckVinInfo {
    @SerializedName("basic_info")
    var basicInfo: BasicInfo? = null
    var required: List<OrderRequiredInfo>? = null
    var msg: String? = null
}
