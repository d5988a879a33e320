/*
 * Builds the request for a topic column's video list from one shared provider. A caller sets
 * columnId on that provider before loading, and the value is sent as column_id with each page
 * request.
 */
package com.ralrevel.toc.module.video.list

import app.net.HttpClient
import app.network.ApiClient

/**
 * 话题专栏视频
 */
class TopicVideoProvider private constructor():VideoListProvider() {
    override fun buildRequest(): HttpClient.RequestBuilder {
        return HttpClient.getBuilder(this)
                .addParam("page", page.toString())
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("column_id", columnId)
                .addParam("module_type", "1")
                .addParam("is_ad", "2")
                .url("topic/list")
    }

    companion object {
        /**
         * Created on first use under a lock, so every caller gets the same provider.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TopicVideoProvider()
        }
    }

}
