/*
 * Holds a Gson-parsed report list, where @SerializedName binds each snake_case JSON key to its
 * camelCase property.
 */
package com.ralrevel.toc.data.my_report

import com.google.gson.annotations.SerializedName

data class MyReportListInfo(
    @SerializedName("list")
    var list: List<ReportInfo> = emptyList(),
) {
    /**
     * Every field defaults to an empty string, so a key missing from the JSON stays empty.
     */
    data class ReportInfo(
        @SerializedName("order_id")
        var orderId: String = "",
        @SerializedName("remote_order_id")
        var remoteOrderId: String = "",
        @SerializedName("series_id")
        var seriesId: String = "",
        @SerializedName("series_name")
        var seriesName: String = "",
        @SerializedName("update_time")
        var updateTime: String = "",
        @SerializedName("vin")
        var vin: String = "",
    )
}
