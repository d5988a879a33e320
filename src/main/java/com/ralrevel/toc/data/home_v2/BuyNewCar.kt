/*
 * Gson-decoded model of a home section: @SerializedName maps snake_case JSON keys to camelCase
 * properties, and every field is nullable, so a missing key leaves null.
 */
package com.ralrevel.toc.data.home_v2

import com.google.gson.annotations.SerializedName

data class BuyNewCar(
    val title: String?,
    @SerializedName("sub_title")
    val subTitle: String?,
    @SerializedName("brand_buttons")
    val brandButtons: MutableList<com.privetor.data.home.HomeBuyCar.HomeFilterButton>?,
    @SerializedName("filter_buttons")
    val filterButtons: MutableList<com.privetor.data.home.HomeBuyCar.HomeFilterButton>?,
    @SerializedName("pick_cars")
    val pickCars: CarTab?,
    @SerializedName("buy_cars")
    val buyCars: CarTab?,
    @SerializedName("model_count")
    val modelCount: String?
) {
    /**
     * Shared by pickCars and buyCars; each tab carries only a title and subtitle.
     */
    data class CarTab(
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?
    )
}
