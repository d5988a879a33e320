/*
 * Sends a dealer assessment request as a fire-and-forget POST. Vehicle fields come from a
 * BaseAssessInfo, together with the dealer id, the type and the shared app parameters, and the
 * response is only logged.
 */
package com.ralrevel.toc.helper

import app.net.HttpClient
import app.net.HttpClient.HttpCallback
import app.network.ApiClient
import com.privetor.data.BaseAssessInfo
import com.google.gson.JsonObject
import android.util.Log

object AssessInfoSubmitter {

    /**
     * Only onSuccess is overridden, so a failed request produces no log entry here.
     */
    class SubmitCallback : HttpCallback<JsonObject>() {
        override fun onSuccess(json: JsonObject?) {
            Log.i("submitAssessInfo", json.toString())
        }
    }

    /**
     * Returns immediately, and the caller never learns whether the submission succeeded.
     */
    fun submitAssessInfo(baseAssessInfo: BaseAssessInfo, type: String, dealerId: String) {
        HttpClient.fromObject(this)
                .param("model", baseAssessInfo.model)
                .param("city", baseAssessInfo.city)
                .param("dealer_id", dealerId)
                .param("type", type)
                .param("register_date", baseAssessInfo.regDate)
                .param("mile_age", baseAssessInfo.mile)
                .param("brand_id", baseAssessInfo.brand)
                .param("series_id", baseAssessInfo.series)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("util/Sale_shop/online_4s_shop_request_submit")
                .post(SubmitCallback())
    }

}
