package com.ralrevel.toc.helper

import app.net.HttpClient
import app.network.ApiClient

/**
 * App check helper.
 */
object AppCheckManager {

    /**
     * Stays true until a valid response says otherwise. appCheckLoaded is true only after such a
     * response.
     */
    var appCheckEnabled = true
    var appCheckLoaded = false

    /**
     * Checks app status (app_check) from server.
     *
     * @param callback called with the current app check flag when the request finishes
     * @param fallback called on failure
     */
    fun checkAppStatus(
        callback: ((Boolean) -> Unit)? = null,
        fallback: (() -> Unit)? = null,
    ) {
        HttpClient.getSingleton(this)
            .addParams(ApiClient.defaultParams())
            .setUrl("common/is_app_check")
            .request(AppCheckCallback(callback, fallback))
    }
}
