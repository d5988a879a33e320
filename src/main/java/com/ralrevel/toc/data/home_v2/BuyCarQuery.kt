/*
 * Models a buy-car query block from JSON: a title, a subtitle read from sub_title, and home
 * buttons.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeButton
import com.google.gson.annotations.SerializedName

data class BuyCarQuery(
    val title: String?,
    @SerializedName("sub_title")
    val subTitle: String?,
    val buttons: List<HomeButton>?
)
