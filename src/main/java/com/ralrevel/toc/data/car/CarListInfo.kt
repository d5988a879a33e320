package com.ralrevel.toc.data.car

import com.google.gson.annotations.SerializedName

data class CarListInfo(
    @SerializedName("list") var list: ArrayList<CarInfo>?,
    @SerializedName("max_page_id") var maxPageId: String? = "",
    @SerializedName("near_car") var nearCar: String? = "",
    @SerializedName("near_car_list") var nearCarList: ArrayList<CarInfo>?,
    @SerializedName("near_car_note") var nearCarNote: String? = ""
) {
    // The server sends "1" in near_car when nearby cars should be loaded
    fun isNeedLoadNearCarSrc():Boolean{
        // Receiver is the literal, so a null nearCar yields false without throwing; any other
        // value, such as "01", is also false.
        return "1".equals(nearCar)
    }
}
