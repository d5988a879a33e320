/*
 * Fetches the district list for one city and reports each outcome through one of two callbacks:
 * success with the list, or error with a message.
 */
package com.ralrevel.toc.helper

import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.JsonObjectInfo
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.data.sellcar.DistrictList

object CityDistrictLoader {

    @JvmStatic
    fun loadDistricts(
        cityId: String,
        success: (List<DistrictInfo>) -> Unit,
        error: (errorMsg: String?) -> Unit,
    ) {
        HttpClient.fromObject(this)
            .param("city", cityId)
            .params(ApiClient.defaultParams())
            .url("util/city/district_list")
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<DistrictList>>() {

                override fun onSuccess(info: JsonObjectInfo<DistrictList>?) {
                    // A reply the client does not judge successful goes to error with the server's
                    // msg, which is null when the body itself was null; transport failures reach
                    // error through onFailed below.
                    if (HttpClient.isSuccess(info)) {
                        success(info!!.data.list)
                    } else {
                        error(info?.msg)
                    }
                }

                override fun onFailed(errorMsg: String?) {
                    error(errorMsg)
                }
            })
    }

}
