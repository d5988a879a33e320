/*
 * Reads the app-check response into the shared AppCheckManager state. Only a non-null result with
 * a true status and non-empty data sets appCheckLoaded and replaces appCheckEnabled. In every
 * other success case the stored flag stays unchanged and the callback receives it.
 */
package com.ralrevel.toc.helper

import app.extensions.getBoolean
import app.net.HttpClient
import com.privetor.data.BaseModel
import com.google.gson.JsonObject

/**
 * App check HTTP callback.
 *
 * Parses the API response and updates appCheckEnabled/appCheckLoaded state.
 */
class AppCheckCallback(
    private val callback: ((Boolean) -> Unit)?,
    private val fallback: (() -> Unit)?,
) : HttpClient.HttpCallback<JsonObject>() {

    override fun onFailed(msg: String?) {
        super.onFailed(msg)
        // On failure the callback gets the last known flag, fallback runs, and appCheckLoaded is
        // reset.
        callback?.invoke(AppCheckManager.appCheckEnabled)
        fallback?.invoke()
        AppCheckManager.appCheckLoaded = false
    }

    override fun onSuccess(result: JsonObject?) {
        if (result == null) {
            callback?.invoke(AppCheckManager.appCheckEnabled)
            return
        }
        val model = BaseModel(result.toString())
        val data = model.data
        if (!model.status || data == null || data.isEmpty()) {
            callback?.invoke(AppCheckManager.appCheckEnabled)
            return
        }
        AppCheckManager.appCheckLoaded = true
        AppCheckManager.appCheckEnabled = data.getBoolean("app_check")
        callback?.invoke(AppCheckManager.appCheckEnabled)
    }
}
