/*
 * Holds one used-car listing as parsed from JSON by Gson, with each property bound to a snake_case
 * key through @SerializedName. It also serves as a row for a multi-type list adapter: itemType is
 * computed from the current field values on every read, so changing the booking URLs or
 * nearTipItemMg changes the row kind. The companion factory builds tip-only rows that carry just a
 * message, and isOptimizationCars checks whether an optimized image URL is present.
 */
package com.ralrevel.toc.data.car

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * 车辆信息
 */
data class CarInfo(

    /**认证日期*/
    @SerializedName("audit_date")
    var auditDate: String? = "",

    /**是否认证车*/
    @SerializedName("authorized")
    var authorized: Int?,

    @SerializedName("need_login")
    var needLogin: Int?,

    @SerializedName("brand_id")
    var brandId: String? = "",

    @SerializedName("brand_name")
    var brandName: String? = "",

    @SerializedName("car_desc")
    var carDesc: String? = "",

    @SerializedName("car_service")
    var carService: String? = "",

    @SerializedName("car_source")
    var carSource: String? = "",

    @SerializedName("car_status")
    var carStatus: String? = "",

    @SerializedName("city")
    var city: String? = "",

    @SerializedName("city_name")
    var cityName: String? = "",

    @SerializedName("color")
    var color: String? = "",

    @SerializedName("contactor")
    var contactor: String? = "",

    @SerializedName("cr_day")
    var crDay: String? = "",

    @SerializedName("dealer_id")
    var dealerId: String? = "",

    @SerializedName("dealer_name")
    var dealerName: String? = "",

    @SerializedName("drive_type")
    var driveType: String? = "",

    @SerializedName("eval_price")
    var evalPrice: String? = "",

    @SerializedName("filter_discharge_standard")
    var filterDischargeStandard: String? = "",

    @SerializedName("fuel_type")
    var fuelType: String? = "",

    @SerializedName("gear_type")
    var gearType: String? = "",

    @SerializedName("gear_type_value")
    var gearTypeValue: String? = "",

    @SerializedName("grab_time")
    var grabTime: String? = "",

    @SerializedName("id")
    var id: String? = "",

    @SerializedName("inspected")
    var inspected: String? = "",

    @SerializedName("is_trusted")
    var isTrusted: String? = "",

    @SerializedName("level")
    var level: String? = "",

    @SerializedName("liter")
    var liter: String? = "",

    @SerializedName("liter_turbo")
    var literTurbo: String? = "",

    @SerializedName("liter_value")
    var literValue: String? = "",

    @SerializedName("maker_type")
    var makerType: String? = "",

    @SerializedName("match_rate")
    var matchRate: String? = "",

    @SerializedName("match_step")
    var matchStep: String? = "",

    @SerializedName("mile_age")
    var mileAge: String? = "",

    @SerializedName("model_id")
    var modelId: String? = "",

    @SerializedName("model_name")
    var modelName: String? = "",

    @SerializedName("model_price")
    var modelPrice: String? = "",

    @SerializedName("next_year_eval_price")
    var nextYearEvalPrice: String? = "",

    @SerializedName("pic_url")
    var picUrl: String? = "",

    @SerializedName("post_time")
    var postTime: String? = "",

    @SerializedName("price")
    var price: String? = "",

    @SerializedName("price_reduce_count")
    var priceReduceCount: String? = "",

    @SerializedName("price_reduce_offset")
    var priceReduceOffset: Int?,

    @SerializedName("price_reduce_rate")
    var priceReduceRate: String? = "",

    @SerializedName("prov")
    var prov: String? = "",

    @SerializedName("qa_flag")
    var qaFlag: String? = "",

    @SerializedName("qa_price")
    var qaPrice: String? = "",

    @SerializedName("qg_mile")
    var qgMile: String? = "",

    @SerializedName("qg_month")
    var qgMonth: String?,

    @SerializedName("reg_year")
    var regYear: String? = "",

    @SerializedName("register_date")
    var registerDate: String? = "",

    @SerializedName("residual_value")
    var residualValue: String? = "",

    @SerializedName("seller_type")
    var sellerType: String? = "",

    @SerializedName("series_id")
    var seriesId: String? = "",

    @SerializedName("series_level")
    var seriesLevel: String? = "",

    @SerializedName("series_level_gid")
    var seriesLevelGid: String? = "",

    @SerializedName("series_name")
    var seriesName: String? = "",

    @SerializedName("sold_date")
    var soldDate: String? = "",

    @SerializedName("source")
    var source: String? = "",

    @SerializedName("source_name")
    var sourceName: String? = "",

    @SerializedName("stick")
    var stick: Boolean = false,

    @SerializedName("tag")
    var tag: String? = "",

    @SerializedName("tag_bg_color")
    var tagBgColor: String? = "",

    @SerializedName("tel")
    var tel: String? = "",

    @SerializedName("tel_url")
    var telUrl: String? = "",

    @SerializedName("title")
    var title: String? = "",

    @SerializedName("tlci_date")
    var tlciDate: String? = "",

    @SerializedName("update_time")
    var updateTime: String? = "",

    @SerializedName("url")
    var url: String? = "",

    @SerializedName("url_hash")
    var urlHash: String? = "",

    @SerializedName("vpr")
    var vpr: String? = "",

    @SerializedName("weight")
    var weight: String? = "",

    /*二手车预约*/
    @SerializedName("booking_buy_car_url")
    var bookingBuyCarUrl: String? = "",
    @SerializedName("booking_buy_car_image_url")
    var bookingBuyCarImageUrl: String? = "",

    /**是否有视频*/
    @SerializedName("has_video")
    var hasVideo: String? = "",

    val optimum_img: String? = "",//车辆的优化图url

    var nearTipItemMg: String? = null,   //为提示消息预设的字段

    var isNearCarSrc: Boolean = false,

    ) : MultiItemEntity {

    // Checks run in a fixed order, so the booking banner takes priority over the tip row. For
    // example, a record with both booking URLs set and nearTipItemMg = "x" yields TYPE_IMAGE. A
    // record with only one of the two booking URLs falls through to the tip check.
    override val itemType: Int get() {
        // Both booking URLs must be non-null and non-empty, since the image row needs a link
        // target as well as a picture.
        return if (!bookingBuyCarUrl.isNullOrEmpty() && !bookingBuyCarImageUrl.isNullOrEmpty()) {
            TYPE_IMAGE
        } else if (!nearTipItemMg.isNullOrEmpty()) {
            TYPE_NEAR_TIP
        } else {
            // A normal listing row is the fallback whenever neither the booking nor the tip
            // condition holds.
            TYPE_ITEM
        }
    }

    // Row-type codes shared with the adapter; the three values 0, 1 and 2 are distinct, so each
    // itemType result maps to exactly one layout.
    companion object {
        val TYPE_ITEM = 0
        /**
         * Callers can read this code but cannot assign it; only the companion could change it.
         */
        var TYPE_IMAGE = 1
            private set
        /**
         * Same read-only access as TYPE_IMAGE.
         */
        var TYPE_NEAR_TIP = 2
            private set
        /**
         * Only the four constructor parameters without defaults need explicit values, so they are
         * passed as null, and every other field keeps its default. An empty tipMsg does not
         * produce a tip row: getNearTipCarInfo("") yields TYPE_ITEM, because itemType requires
         * nearTipItemMg to be non-empty.
         */
        fun getNearTipCarInfo(tipMsg: String): CarInfo {
            return CarInfo(
                authorized = null,
                needLogin = null,
                priceReduceOffset = null,
                qgMonth = null,
                nearTipItemMg = tipMsg
            )
        }
    }

    // TextUtils.isEmpty is true for both null and zero-length strings, so this returns true for
    // any non-empty optimum_img, including one that contains only spaces. The default value ""
    // gives false.
    fun isOptimizationCars():Boolean{
      return  !TextUtils.isEmpty(optimum_img)
    }

}
