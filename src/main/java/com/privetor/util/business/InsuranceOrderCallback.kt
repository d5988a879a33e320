/*
 * Handles the insurance order detail response: a missing body reports the network error string, a
 * failed status or empty data reports the server message, and otherwise data is parsed and handed
 * to done as a success. With caching on, a parsed result is stored in OrderInfoLoader.cache under
 * the key loadInsuranceOrder reads.
 */
package com.privetor.util.business

import android.content.Context
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.accident_vehicle.AccindentOrderInfo
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import app.net.HttpClient

import app.extensions.StringUtil


/**
 * 保险订单详情回调：解析结果，需要时写入缓存。
 */
class InsuranceOrderCallback(
    private val context: Context,
    private val useCache: Boolean,
    private val orderId: String,
    private val done: (Boolean, AccindentOrderInfo?, String?) -> Unit
) : HttpClient.HttpCallback<JsonObject>() {

    override fun onSuccess(json: JsonObject?) {
        if (StringUtil.isNull(json)) {
            onFailed(context.resources.getString(R.string.network_error_new))
            return
        }
        val result = BaseModel(json.toString())
        if (result.status && !result.data.isNullOrEmpty()) {
            // A null parse or a cast failure leaves parsed null; done still reports success true
            // with a null result, and nothing is cached.
            val parsed = JsonUtil.parseObject(result.data, AccindentOrderInfo::class.java) as? AccindentOrderInfo
            if (useCache && parsed != null) {
                OrderInfoLoader.cache["6" + orderId] = parsed
            }
            done(true, parsed, null)
            return
        }
        onFailed(result.msg)
    }

    override fun onFailed(s: String?) {
        done(false, null, s)
    }
}
