/*
 * Sends a VIN with the app's standard parameters as a GET to util/eval/check_vin, and hands the
 * JSON reply to the callback.
 */
package com.ralrevel.toc.module.myCar

import app.net.HttpClient

import app.network.ApiClient
import com.google.gson.JsonObject

object VinChecker {
    fun checkVin(vin: String, callback: HttpClient.HttpCallback<JsonObject>) {
        HttpClient.fromObject(this).param("vin", vin)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("util/eval/check_vin").get(callback)
    }
}
