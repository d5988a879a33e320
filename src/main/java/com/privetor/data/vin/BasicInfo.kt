/*
 * Vehicle identity returned for a VIN check. needLicensePic starts as null, so a missing key stays
 * distinct from false.
 */
package com.privetor.data.vin

import com.google.gson.annotations.SerializedName

class BasicInfo {
    @SerializedName("need_license_pic")
    var needLicensePic: Boolean? = null
    @SerializedName("brand_id")
    var brandId: String? = ""
    @SerializedName("series_id")
    var seriesId: String? = ""
    @SerializedName("brand_name")
    var brandName: String? = ""
    @SerializedName("series_name")
    var seriesName: String? = ""
}
