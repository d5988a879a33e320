/*
 * Fetches payment display info for a business type and order from the server and passes the parsed
 * result, or null, to the caller's callback. The request is built on an HttpClient bound to the
 * context, with business_type, order_id, channel_id and ApiClient's default params. The response
 * is wrapped in BaseModel, and its data string is parsed into PayInfoNew. Each failure path shown
 * shows a short toast and then calls the callback with null.
 */
package com.ralrevel.toc.module.pay

import android.content.Context
import androidx.annotation.Keep
import app.extensions.toastShort

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

object PayBottomTipHelp {
    @JvmStatic
    fun fetchPayInfo(context: Context, type: String, orderId: String?, channelId: String? = "", callback: (PayInfoNew?) -> Unit) {
        HttpClient.fromContext(context).apply {
            addParam("business_type", type)
            addParam("order_id", orderId)
            // A null channelId is sent as an empty string rather than dropped, matching the
            // default argument.
            addParam("channel_id", channelId ?: "")
            setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            setPath("util/User_authorized/pay_info")
            request(object : HttpClient.HttpCallback<JsonObject?>() {
                override fun onSuccess(json: JsonObject?) {
                    // A null body is routed through onFailed, so it toasts and yields null just
                    // like a transport failure.
                    if (json == null) {
                        onFailed("网络请求错误")
                    } else {
                        val result = BaseModel(json.toString())
                        val jsonData = result.data
                        // Parsing happens only when status is true and data is non-empty;
                        // otherwise the server's msg is toasted. The as? cast can still hand null
                        // to the callback on a successful response.
                        if (result.status && jsonData != null && jsonData.isNotEmpty()) {
                            val payInfo = JsonUtil.parseObject(jsonData, PayInfoNew::class.java) as? PayInfoNew
                            callback.invoke(payInfo)
                        } else {
                            context.toastShort(result.msg)
                            callback.invoke(null)
                        }
                    }
                }

                override fun onFailed(message: String?) {
                    context.toastShort(message)
                    callback.invoke(null)
                }
            })
        }
    }

    @Keep
    class PayInfoNew {
        var prompt: Prompt? = null
        @SerializedName("price_desc")
        var priceDesc: String = ""
        var price: String = ""
        @SerializedName("bottom_tip")
        var bottomTip: String = ""
        /**
         * The default of "2" is what remains when parsing leaves channel_status unset.
         */
        @SerializedName("channel_status")
        var channeltatus: String = "2"
        @SerializedName("channel_id")
        var channelID: String = ""

        @Keep
        class Prompt {
            var content: String = ""
            var title: String = ""
            var confirm: String = ""
        }
    }
}
