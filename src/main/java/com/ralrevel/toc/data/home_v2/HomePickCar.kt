/*
 * Decodes a rank list of HomeRank entries plus rotate strings and an optional show-more button
 * carrying url and title.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class HomePickCar(
    val rotate: List<String>?,
    @SerializedName("rank_list")
    val rankList: List<LeseRank>?,
    @SerializedName("show_more")
    val moreBt: MoreBt?
) {
    data class LeseRank(
        @SerializedName("series_id")
        override val seriesId: String?,
        @SerializedName("series_name")
        override val seriesName: String?,
        @SerializedName("series_img")
        override val seriesImg: String?,
        @SerializedName("complain_amount")
        val complainAmount: Int
    ) : HomeRank(seriesId, seriesName, seriesImg)

    data class MoreBt(val url: String?, val title: String?)
}
