/*
 * Holds the home screen response that Gson fills from JSON, mapping each snake_case key to a
 * property through @SerializedName.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

/**
 * The top and middle button rows share the TopButton type, and absent objects stay null.
 */
data class HomeV2Info(
        @SerializedName("top_button")
        val topButton: TopButton?,
        @SerializedName("middle_button")
        val middleButton: TopButton?,
        @SerializedName("buy_car_query")
        val buyCarQuery: BuyCarQuery?,
        @SerializedName("buy_car")
        val buyCar: BuyCar?,
        @SerializedName("buy_new_car")
        val buyNewCar: BuyNewCar?,
        @SerializedName("app_check")
        val appCheck: Boolean,
        @SerializedName("video_car")
        val videoCar: HomeVideo?,
        @SerializedName("promote_dealer")
        val promoteDealer: PromoteDealerInfo?
)
