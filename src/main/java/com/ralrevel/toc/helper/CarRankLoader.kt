/*
 * Fetches ranked car counts from the car_list_top_count endpoint. It merges the caller's params
 * with the default params and reports the parsed list, or null, through a single callback.
 */
package com.ralrevel.toc.helper

import app.network.ApiClient
import app.net.HttpClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.car.CarRankCount

object CarRankLoader {

    @JvmStatic
    fun loadTopCarCounts(
        map: Map<String, String>,
        callBack: (List<CarRankCount>?) -> Unit
    ) {
        HttpClient.fromObject(this)
            .addParams(map)
            .addParams(ApiClient.defaultParams())
            .url("car/car_list_top_count")
            .execute(object : HttpClient.HttpCallback<JsonArrayInfo<CarRankCount>>() {
                override fun onSuccess(info: JsonArrayInfo<CarRankCount>?) {
                    // A response that fails HttpClient.isSuccess gives null, just as a transport
                    // failure in onFailed does, so callers see the same null for every kind of
                    // failure.
                    if (!HttpClient.isSuccess(info)) {
                        callBack(null)
                        return
                    }
                    callBack(info!!.data)
                }

                override fun onFailed(msg: String?) {
                    callBack(null)
                }
            })
    }
}
