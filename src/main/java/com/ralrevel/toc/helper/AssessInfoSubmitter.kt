package com.ralrevel.toc.helper

import app.net.HttpClient
import app.net.HttpClient.HttpCallback
import app.network.ApiClient
import com.privetor.data.BaseAssessInfo
import com.google.gson.JsonObject
import android.util.Log

object AssessInfoSubmitter {

    /**
     * Only logs the response body; a failure gets HttpCallback's default handling.
     */
    class SubmitCallback : HttpCallback<JsonObject>() {
        override fun onSuccess(json: JsonObject?) {
            Log.i("submitAssessInfo", json.toString())
        }
    }

    /**
     * Fire-and-forget: the caller gets no result, and dealerId and type are sent exactly as
     * passed.
     */
    fun submitAssessInfo(baseAssessInfo: BaseAssessInfo, type: String, dealerId: String) {
        HttpClient.fromObject(this)
                .b("model", baseAssessInfo.model)
                .b("city", baseAssessInfo.city)
                .b("dealer_id", dealerId)
                .b("type", type)
                .b("register_date", baseAssessInfo.regDate)
                .b("mile_age", baseAssessInfo.mile)
                .b("brand_id", baseAssessInfo.brand)
                .b("series_id", baseAssessInfo.series)
                .c(ApiClient.buildParams(ApiClient.TYPE_APP))
                .n("util/Sale_shop/online_4s_shop_request_submit")
                .l(SubmitCallback())
    }

}
