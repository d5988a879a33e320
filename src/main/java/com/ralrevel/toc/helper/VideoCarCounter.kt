/*
 * Sends a count report for a type code, with an optional dealer id and uuid, and does not wait for
 * or return any result. CountCallback only logs on success and does not override onFailed, so
 * failures go to the base HttpCallback handling.
 */
package com.ralrevel.toc.helper

import android.util.Log
import app.network.ApiClient
import app.net.HttpClient
import com.google.gson.JsonObject

object VideoCarCounter {


    const val TYPE_1 = "1"

    const val TYPE_2 = "2"

    const val TYPE_3 = "3"

    const val TYPE_4 = "4"

    const val TYPE_5 = "5"

    const val TYPE_6 = "6"

    const val TYPE_7 = "7"


    /**
     * When omitted, dealerId and uuid are still sent, as empty strings.
     */
    fun reportVideoCarCount(type: String, dealerId: String = "", uuid: String = "") {
        HttpClient.fromObject(VideoCarCounter)
                .param("type", type)
                .param("dealer_id", dealerId)
                .param("uuid", uuid)
                .params(ApiClient.defaultParams())
                .path("video_car/count")
                .request(CountCallback())
    }

    private class CountCallback : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(data: JsonObject?) {
            Log.i("videoCarCount", "videoCarCount success")
        }
    }

}
