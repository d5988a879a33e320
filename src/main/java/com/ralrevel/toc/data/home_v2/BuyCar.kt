/*
 * Models a home-page buy-car section read by Gson from JSON: a title block, filter buttons, a
 * nested list of recommended cars and a car count kept as text.
 */
package com.ralrevel.toc.data.home_v2

import com.privetor.data.home.HomeBuyCar.HomeFilterButton
import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys; every field is nullable, so an absent key leaves
 * null and callers must check it.
 */
data class BuyCar(
    val title: String?,
    @SerializedName("sub_title")
    val subTitle: String?,
    val buttons: List<HomeFilterButton>?,
    @SerializedName("recommend_cars")
    val recommendCars: RecommendCars?,
    @SerializedName("car_count")
    val carCount : String?
) {
    /**
     * Wraps the JSON object that holds the recommended cars under its list key.
     */
    data class RecommendCars(
        val list: List<CarInfo>?
    )
    /**
     * One recommended car; id and price stay strings exactly as the JSON sends them.
     */
    data class CarInfo(
        val id: String?,
        @SerializedName("pic_url")
        val picUrl: String?,
        @SerializedName("series_name")
        val seriesName: String?,
        val price: String?
    )
}
