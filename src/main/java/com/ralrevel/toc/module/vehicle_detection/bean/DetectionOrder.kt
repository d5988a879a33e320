/*
 * One order row in VehicleDetectionOrderEntry.list, read by Gson from snake_case JSON keys.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * There is no no-arg constructor, so Gson builds it without running one and a missing key leaves
 * that property null; title maps to seriesName, update_time to datetime, order_status to status.
 */
@Keep
class DetectionOrder(
    @SerializedName("title") var seriesName: String?,
    @SerializedName("order_id") var orderId: String?,
    @SerializedName("update_time") var datetime: String?,
    @SerializedName("order_status") var status: String?,
    @SerializedName("report_url") var reportUrl: String?,
    @SerializedName("appoint_tips") var appointTips: String?,
    @SerializedName("requery_status") var requeryStatus: String?,
    @SerializedName("order_status_name") var orderStatusName: String?,
    @SerializedName("refund_tips") var refundTips: String?
)
