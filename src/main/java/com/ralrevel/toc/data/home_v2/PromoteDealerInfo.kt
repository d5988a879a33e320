/*
 * Models the promoted dealer block, which is a list of dealers plus one investment link card, both
 * declared as nested types.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson can use, and
 * keys missing from the JSON keep these defaults. An explicit JSON null still overwrites them.
 */
data class PromoteDealerInfo(@SerializedName("dealer_list")
                             val dealerList: List<DealerInfo> = listOf(),
                             @SerializedName("invest_info")
                             val investInfo: InvestInfo = InvestInfo()) {
    data class InvestInfo(@SerializedName("link")
                          val link: String = "",
                          @SerializedName("sub_title")
                          val subtitle: String = "",
                          @SerializedName("title")
                          val title: String = "")

    /**
     * saleCarCount is kept as the text sent, not parsed as a number.
     */
    data class DealerInfo(@SerializedName("address")
                          val address: String = "",
                          @SerializedName("car_img")
                          val carImg: ArrayList<String> = arrayListOf(),
                          @SerializedName("head_img")
                          val headImg: String = "",
                          @SerializedName("link")
                          val link: String = "",
                          @SerializedName("name")
                          val name: String = "",
                          @SerializedName("sale_car_count")
                          val saleCarCount: String = "")
}
