/*
 * Queries an order's status over HTTP while a loading dialog is shown, and passes three strings
 * from the response to one callback. The dialog is shown before the request and dismissed on both
 * the failure and success paths, so it is always closed before the callback runs. A network
 * failure, a null body, a false status flag or empty data all produce callback(null, null, null).
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.extensions.getString

import app.network.ApiClient
import app.net.HttpClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.google.gson.JsonObject

/**
 * 描述：车辆订单状态查询帮助类
 */
object CarOrderStatusHelper {
    @JvmStatic
    fun queryOrderStatus(context: Context, ld: LoadingDialog, type: String, orderId: String, callback: (status: String?, reportUrl: String?, requeryStatus: String?) -> Unit) {
        ld.setMessage("刷新中")
        ld.showDialog()
        HttpClient.fromContext(context)
                .param("business_type", type)
                .param("order_id", orderId)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .withToken()
                .path("api/inception/order_authorized/order_status")
                .load(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        ld.dismissDialog()
                        callback(null, null, null)
                    }

                    override fun onSuccess(json: JsonObject?) {
                        ld.dismissDialog()
                        if (json == null) {
                            callback(null, null, null)
                            return
                        }
                        val baseModel = BaseModel(json.toString())
                        val data = baseModel.data
                        // A false status, missing data and data with no entries are reported the
                        // same way as a network failure, so callers cannot tell these cases apart.
                        if (!baseModel.status || data == null || data.length == 0) {
                            callback(null, null, null)
                            return
                        }
                        // Arguments follow the callback's order: status, then report_url, then
                        // requery_status.
                        callback(getString(data, "status"), getString(data, "report_url"), getString(data, "requery_status"))
                    }
                })
    }
}
