/*
 * Holds one accident-record order read by Gson, mapping the report_url and update_time keys onto
 * camel-case properties, and tells whether a report exists.
 */
package com.ralrevel.toc.data.accident

import app.extensions.StringUtil

import com.google.gson.annotations.SerializedName

data class AccidentOrderBean(
    var order_id: String,
    var series_name: String,
    var vin: String,
    var engine_no: String,
    var car_no: String,
    var id_no: String,
    var price: String,
    @SerializedName("report_url")
    var reportUrl: String?,
    @SerializedName("update_time")
    var updateTime: String?

) {
    /**
     * Only reportUrl decides the result, checked through StringUtil.isNotEmptyText.
     */
    fun isQuered(): Boolean{
        return StringUtil.isNotEmptyText(reportUrl)
    }
}
