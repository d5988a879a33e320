/*
 * Gson model for one order's details: titles, customer and contact data, order id, times, and a
 * cancel-button flag, all as strings.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class VehicleDetectionOrderDetailEntry {
    var title: String = ""

    @SerializedName("sub_title")
    var subTitle: String = ""

    @SerializedName("customer_tel")
    var customerTel: String = ""

    /**
     * appointTime, contactAddress and contactShortAddress are nullable; the other properties are
     * non-null with empty defaults.
     */
    @SerializedName("appoint_time")
    var appointTime: String? = ""

    /**
     * brand_series maps to branderies, contact_tel to contactel, and order_time to orderime.
     */
    @SerializedName("brand_series")
    var branderies: String = ""

    var contactor: String = ""

    @SerializedName("contact_tel")
    var contactel: String = ""

    @SerializedName("contact_address")
    var contactAddress: String? = ""

    @SerializedName("contact_short_address")
    var contactShortAddress: String? = ""

    @SerializedName("order_id")
    var orderId: String = ""

    @SerializedName("order_time")
    var orderime: String = ""

    @SerializedName("pay_time")
    var payTime: String = ""

    /**
     * A string flag that stays "0" when its key is missing.
     */
    @SerializedName("is_show_cancel_btn")
    var isShowCancelbtn: String = "0"
}
