/*
 * Starts a payment for an order the server prepared: Alipay runs PayTask on a fresh thread and
 * posts the result to the main thread as one PayCallback call, while WeChat Pay only sends a
 * PayReq and returns. Neither path talks to the server.
 */
package app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.privetor.data.PayInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject

/**
 * Hands an order the server created to the Alipay or WeChat Pay SDK. The SDK answer is only a
 * hint: callers confirm every payment with the server's order query.
 */
object PaymentHelper {

    /** Alipay's resultStatus of a paid order. */
    private const val ALIPAY_PAID = "9000"

    interface PayCallback {
        fun success()
        fun onFailure()
    }

    /**
     * Pays the order with Alipay on a background thread; callback hears the outcome on the main
     * thread. The order string is the server's content, or, when that is empty, the order
     * fields (number, name, description, amount, notify url) in Alipay's key="value" form.
     */
    @JvmStatic
    fun payAlipayWithCallback(activity: Activity, payInfo: PayInfo, callback: PayCallback) {
        // Blank content counts as missing, so the order fields are used instead.
        val orderInfo = payInfo.content?.takeIf { it.isNotBlank() } ?: alipayOrderString(payInfo)
        // payV2 blocks until Alipay answers, so it runs on its own thread rather than the
        // caller's.
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            Handler(Looper.getMainLooper()).post {
                // A missing status or any other value goes to onFailure.
                if (result["resultStatus"] == ALIPAY_PAID) callback.success() else callback.onFailure()
            }
        }.start()
    }

    /**
     * Opens WeChat Pay with the prepay order the server returned (appid, partnerid, prepayid,
     * package, noncestr, timestamp, sign). WeChat reports back to its pay entry activity.
     */
    @JvmStatic
    fun payWechat(activity: Activity, data: String, api: IWXAPI) {
        // Malformed data throws JSONException on the caller's thread; a missing key becomes ""
        // through optString.
        val json = JSONObject(data)
        val req = PayReq()
        req.appId = json.optString("appid")
        req.partnerId = json.optString("partnerid")
        req.prepayId = json.optString("prepayid")
        req.packageValue = json.optString("package")
        req.nonceStr = json.optString("noncestr")
        req.timeStamp = json.optString("timestamp")
        req.sign = json.optString("sign")
        api.sendReq(req)
    }

    /**
     * Each value is quoted and joined with &, null as empty: number "A1" and no notify url give
     * out_trade_no="A1"&…&notify_url="".
     */
    private fun alipayOrderString(info: PayInfo): String = listOf(
        "out_trade_no" to info.orderNumber,
        "subject" to info.productName,
        "body" to info.productDesc,
        "total_fee" to info.amount,
        "notify_url" to info.alipayCallback
    ).joinToString("&") { (key, value) -> "$key=\"${value ?: ""}\"" }
}
