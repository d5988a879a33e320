/*
 * Holds price and refund_money as strings, which stay empty when their keys are absent, plus a
 * nullable list of CancelReason id and name pairs.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class VehicleDetectionCancleEntry {
    var price: String = ""

    @SerializedName("refund_money")
    var refundMoney: String = ""

    @SerializedName("cancel_reason")
    var cancelReasons: List<CancelReason>? = null

    @Keep
    class CancelReason {
        var id: String = ""

        var name: String = ""
    }
}
