/*
 * Requests the business/info endpoint for a business type and turns the reply into either a parsed
 * BusinessBean for a callback or the visibility and text of a price-raise message view. Both
 * methods unwrap the response the same way, treating a null body, a false status or empty data as
 * failure, just like a transport error.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.widget.TextView
import app.extensions.getString
import app.extensions.hide
import app.extensions.show
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.ralrevel.toc.data.commom.BusinessBean
import com.google.gson.JsonObject

object BusinessInfoLoader {

    @JvmStatic
    fun loadBusinessInfo(
        context: Context,
        businessType: String,
        brandId: String?,
        vin: String?,
        channelId: String?,
        callback: ((business: BusinessBean?) -> Unit)? = null
    ) {
        // Null brand and VIN are sent as empty strings, channelId is passed as given, and the
        // shared default parameters are merged in after these.
        HttpClient.fromContext(context)
            .param("brand_id", brandId ?: "")
            .param("vin", vin ?: "")
            .param("business_type", businessType)
            .param("channel_id", channelId)
            .params(ApiClient.defaultParams())
            .url("business/info")
            .request(object : HttpClient.HttpCallback<JsonObject>() {

                // The callback is optional, so without one the request still runs but reports
                // nothing; every failure path hands it null rather than an error message.
                override fun onFailed(errorMsg: String?) {
                    super.onFailed(errorMsg)
                    callback?.invoke(null)
                }

                override fun onSuccess(info: JsonObject?) {
                    if (info == null) {
                        callback?.invoke(null)
                        return
                    }
                    val baseModel = BaseModel(info.toString())
                    val jsonObject = baseModel.data
                    if (!baseModel.status || jsonObject.isNullOrEmpty()) {
                        callback?.invoke(null)
                        return
                    }
                    // Reached only with a true status and non-empty data, which is parsed into the
                    // bean.
                    callback?.invoke(JsonUtil.parseObject(jsonObject, BusinessBean::class.java) as BusinessBean)
                }
            })
    }

    @JvmStatic
    fun showRaisePriceMsg(businessType: String, view: TextView?) {
        // Unlike loadBusinessInfo, this request carries only the business type plus the defaults,
        // and it is tied to this object rather than to a Context.
        HttpClient.fromObject(this)
            .param("business_type", businessType)
            .params(ApiClient.defaultParams())
            .url("business/info")
            .request(object : HttpClient.HttpCallback<JsonObject>() {

                override fun onFailed(errorMsg: String?) {
                    super.onFailed(errorMsg)
                    view?.hide()
                }

                override fun onSuccess(info: JsonObject?) {
                    if (info == null) {
                        view?.hide()
                        return
                    }
                    val baseModel = BaseModel(info.toString())
                    val jsonObject = baseModel.data
                    if (!baseModel.status || jsonObject.isNullOrEmpty()) {
                        view?.hide()
                        return
                    }
                    // A missing or empty message hides the view and a present one shows it with
                    // that text, so every outcome ends with the view either hidden or up to date.
                    val raisePriceMsg = jsonObject.getString("raise_price_msg")
                    if (raisePriceMsg.isNullOrEmpty()) {
                        view?.hide()
                    } else {
                        view?.show()
                        view?.text = raisePriceMsg
                    }
                }
            })
    }

}
