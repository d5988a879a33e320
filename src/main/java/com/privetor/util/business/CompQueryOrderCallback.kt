/*
 * Handles the combined-query order detail response: a missing body reports the network error
 * string, a failed status or empty data reports the server message, and otherwise data is parsed
 * and passed to done as a success. With caching on, a parsed result is stored in
 * OrderInfoLoader.cache under the key loadCompQueryOrder reads.
 */
package com.privetor.util.business

import android.content.Context
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.compQuery.CompQueryOrderInfo
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import app.net.HttpClient

import app.extensions.StringUtil


/**
 * 综合查询详情回调：解析成功/失败路径，并在需要时写入缓存。
 */
class CompQueryOrderCallback(
    private val context: Context,
    private val useCache: Boolean,
    private val orderId: String,
    private val done: (Boolean, CompQueryOrderInfo?, String?) -> Unit
) : HttpClient.HttpCallback<JsonObject>() {

    override fun onSuccess(json: JsonObject?) {
        if (StringUtil.isNull(json)) {
            onFailed(context.resources.getString(R.string.network_error_new))
            return
        }
        val result = BaseModel(json.toString())
        if (result.status && !result.data.isNullOrEmpty()) {
            // If the parse gives null or another type, parsed is null, yet done is still called
            // with success true and a null result.
            val parsed = JsonUtil.parseObject(result.data, CompQueryOrderInfo::class.java) as? CompQueryOrderInfo
            if (useCache && parsed != null) {
                OrderInfoLoader.cache["26" + orderId] = parsed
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
