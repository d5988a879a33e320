/*
 * Reads the "count" field of the total-count response as a string and hands it to the callback.
 * When the body is null, the callback is never called.
 */
package com.ralrevel.toc.module.sellcar

import app.net.HttpClient

import com.google.gson.JsonObject

class TotalCountCallback(private val callback: (String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {

    override fun onSuccess(obj: JsonObject?) {
        if (obj == null) {
            return
        }
        val count = obj.get("count").asString
        callback(count)
    }

}
