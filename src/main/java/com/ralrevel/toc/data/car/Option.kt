/*
 * Holds one Gson-mapped, Serializable option: a name and value plus brand, series, city and
 * province ids and names, each null when absent.
 */
package com.ralrevel.toc.data.car

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Option(
        var name: String? = null,
        var value: String? = null,
        @SerializedName("brand_id") var brandId: String? = null,
        @SerializedName("series_id") var seriesId: String? = null,
        @SerializedName("brand_name") var brandName: String? = null,
        @SerializedName("series_name") var seriesName: String? = null,
        @SerializedName("city_id") var cityId: String? = null,
        @SerializedName("prov_id") var provId: String? = null,
        @SerializedName("city_name") var cityName: String? = null,
        @SerializedName("prov_name") var provName: String? = null

) : Serializable {

    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore this and modelName.
     */
    var modelId: String? = null

    var modelName: String? = null

}
