/*
 * A single shared instance guards one network load with the loading flag and records success in
 * loaded. loadOnlineParams starts a GET. Both callbacks clear loading, but only a response whose
 * data is a JSON object is parsed into OnlineInfo and marks the loader as loaded.
 */
package com.ralrevel.toc.application.d

import app.net.HttpClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privetor.application.Car300Application
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo

/**
 * Loads the online switches (open host, api/app/online_params) into DataLoader's OnlineInfo.
 * One load runs at a time; a failed load leaves isLoaded() false so the next read tries again.
 */
class OnlineParamsLoader private constructor() {
    /**
     * Volatile, so a read on another thread sees the update the callback makes.
     */
    @Volatile
    private var loaded = false
    private var loading = false

    fun isLoaded(): Boolean = loaded

    private fun load() {
        // A call while a request is in flight does nothing and does not queue another.
        if (loading) return
        loading = true
        HttpClient.fromContext(Car300Application.getInstance())
            .setUrl(DataLoader.getOpenURL() + "api/app/online_params")
            .get(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(value: JsonObject) {
                    loading = false
                    val data = value.get("data")
                    if (data != null && data.isJsonObject) {
                        DataLoader.setOnlineInfo(Gson().fromJson(data, OnlineInfo::class.java))
                        loaded = true
                    }
                }

                override fun onFailed(msg: String?) {
                    loading = false
                }
            })
    }

    companion object {
        @JvmField
        val instance = OnlineParamsLoader()

        @JvmStatic
        fun loadOnlineParams() {
            instance.load()
        }
    }
}
