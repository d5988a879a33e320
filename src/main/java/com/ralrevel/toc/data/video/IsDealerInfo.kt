/*
 * Gson model for dealer status, where isDealer is held as text, not a boolean.
 */
package com.ralrevel.toc.data.video

import com.google.gson.annotations.SerializedName

data class IsDealerInfo(
    @SerializedName("dealer_id")
    var dealerId: String = "",
    @SerializedName("is_dealer")
    var isDealer: String = "",//是否是车商
    @SerializedName("head_img")
    var headImg: String = ""//车商icon
)
