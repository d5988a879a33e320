/*
 * Handles the response to a sell-car submission. A null body reports a generic error, and a false
 * or missing "status" reports the server's "error" text. Otherwise it mails the details through
 * SellCarHelp and passes the "sell_car_success_url" field to the success lambda.
 */
package com.ralrevel.toc.module.sellcar

import app.net.HttpClient

import com.privetor.data.SellCarInfo
import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * 回调对象，数据成功后发送邮件、数据解析
 */
class AddSellCarCallback(
        private val error: (msg: String?) -> Unit,
        private val info: SellCarInfo,
        private val tel: String,
        private val success: (url: String?) -> Unit
) : HttpClient.HttpCallback<JsonObject>() {
    override fun onFailed(msg: String?) {
        super.onFailed(msg)
        error.invoke("提交失败")
    }

    override fun onSuccess(obj: JsonObject?) {
        if (obj == null) {
            error.invoke("提交失败")
            return
        }
        val jsonObject = JSONObject(obj.toString())
        if (!jsonObject.optBoolean("status")) {
            error.invoke(jsonObject.optString("error"))
            return
        }
        // The mail is sent only after the server confirms status true, so a rejected submission
        // never triggers it.
        SellCarHelp.sendMail(info, tel)
        val url = jsonObject.optString("sell_car_success_url")
        success.invoke(url)
    }
}
