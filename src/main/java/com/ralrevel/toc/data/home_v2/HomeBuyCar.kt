/*
 * Decodes a ranked list whose entries extend HomeRank, so code that reads series id, name and
 * image can treat them like other rank entries.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class HomeBuyCar(
    @SerializedName("list")
    val randList: List<BuyCarRank>?
) {
    data class BuyCarRank(
        val price: String?,
        @SerializedName("balance")
        val reducePrice: String?,
        @SerializedName("series_id")
        override val seriesId: String?,
        @SerializedName("series_name")
        override val seriesName: String?,
        @SerializedName("series_img")
        override val seriesImg: String?,
        @SerializedName("car_id")
        val carId: String?
    ) : HomeRank(seriesId, seriesName, seriesImg)
}
