/*
 * Handles the maintenance-query order detail response: a missing body reports the network error
 * string, and a failed status reports the server message. Otherwise data is parsed and handed to
 * done as a success, and with caching on, a parsed result is stored under the key
 * loadMaintenanceOrder reads.
 */
package com.privetor.util.business

import android.content.Context
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.maintenance_query.MaintenanceQueryOrderInfo
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import app.net.HttpClient

import app.extensions.StringUtil


/**
 * 维保查询订单详情回调：解析结果并返回调用方，需要时写入缓存。
 */
class MaintenanceOrderCallback(
    private val context: Context,
    private val useCache: Boolean,
    private val orderId: String,
    private val done: (Boolean, MaintenanceQueryOrderInfo?, String?) -> Unit
) : HttpClient.HttpCallback<JsonObject>() {

    override fun onSuccess(json: JsonObject?) {
        if (StringUtil.isNull(json)) {
            onFailed(context.resources.getString(R.string.network_error_new))
            return
        }
        val result = BaseModel(json.toString())
        if (!result.status) {
            onFailed(result.msg)
            return
        }
        // Unlike the combined-query and insurance callbacks, an empty data field is not rejected
        // first; it goes straight to the parser.
        val parsed = JsonUtil.parseObject(result.data, MaintenanceQueryOrderInfo::class.java) as? MaintenanceQueryOrderInfo
        if (useCache && parsed != null) {
            OrderInfoLoader.cache["3" + orderId] = parsed
        }
        done(true, parsed, null)
    }

    override fun onFailed(s: String?) {
        done(false, null, s)
    }
}
