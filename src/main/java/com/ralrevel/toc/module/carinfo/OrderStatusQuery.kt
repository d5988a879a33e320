/*
 * Sends one order-status request for an order id. The response either reaches the success callback
 * as a report URL or ends in a call to the optional failure callback. When no failure callback is
 * given, every failure path does nothing.
 */
package com.ralrevel.toc.module.carinfo

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject

object OrderStatusQuery {

    /**
     * Queries the order status and hands the report URL to [success];
     * [onFailure] runs when the request fails or no report URL is returned.
     */
    fun requestReportUrl(orderId: String, success: (String) -> Unit, onFailure: (() -> Unit)? = null) {
        // The request is built from this object, with order_id set ahead of the ApiClient
        // TYPE_DEFAULT parameter set and the car_info/order_status path.
        HttpClient.fromObject(this)
                .param("order_id", orderId)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("car_info/order_status")
                .request(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        onFailure?.invoke()
                    }

                    override fun onSuccess(json: JsonObject?) {
                        // A null body counts as failure, and the return keeps the BaseModel
                        // parsing below from running.
                        json ?: run { onFailure?.invoke(); return }
                        val bm = BaseModel(json.toString())
                        // A false BaseModel status fails before report_url is read.
                        if (!bm.status) {
                            onFailure?.invoke()
                            return
                        }
                        val reportUrl = JsonUtil.getString(bm.data, "report_url")
                        // Both a missing and an empty report_url fail, so success only ever
                        // receives a non-empty string.
                        if (reportUrl == null || reportUrl.isEmpty()) {
                            onFailure?.invoke()
                        } else {
                            success.invoke(reportUrl)
                        }
                    }
                })
    }
}
