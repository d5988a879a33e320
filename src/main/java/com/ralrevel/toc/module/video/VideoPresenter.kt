/*
 * Drives the data side of the video screen: it records a visit on creation, loads paged comments
 * and sends praise requests. Results are pushed back into VideoActivity and VideoListProvider.
 * Every request goes through HttpClient with default API params and finishes in a callback, which
 * updates the shared sortField, page, loading and showEmptyState fields. page advances only after
 * a successful load.
 */
package com.ralrevel.toc.module.video

import android.util.Log
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.ralrevel.toc.module.video.list.VideoListProvider
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class VideoPresenter(
    private val activity: VideoActivity,
    private val videoUuid: String,
    private val dataProvider: VideoListProvider,
) {
    private val tag = "VideoPresenter"

    private var sortField: String
    private var page: Int
    /**
     * Set by changeSort and passed to showCommentList on the next successful load, then cleared.
     */
    private var loading: Boolean = false
    var showEmptyState = false

    /**
     * The visit callback replaces only the first element and keeps the second.
     */
    var visitCountPair: Pair<String?, String?> = Pair(null, null)

    init {

        HttpClient.fromContext(activity).url("topic/add_visit")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", videoUuid)
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonObject>?) {
                    if (!HttpClient.isSuccess(info)) {
                        return
                    }
                    // If visit_count is missing, the call chain throws. The count is kept as text
                    // in both the provider and the pair.
                    val primitive = info!!.data.getAsJsonPrimitive("visit_count")
                    val visitCount = primitive.asString
                    dataProvider.updateVisitCount(videoUuid, visitCount)
                    visitCountPair = Pair(visitCount, visitCountPair.second)
                    Log.i(tag, "visitCount: $visitCount")
                }
            })
        sortField = "hot_level"
        page = 1
    }

    fun changeSort(sort: String) {
        loading = true
        // Any label other than the time label falls back to hot_level. The reload starts from page
        // 1 because loadComments is called without loadMore.
        sortField = when (sort) {
            "按时间" -> "post_time"
            else -> "hot_level"
        }
        loadComments()
    }


    private fun addPraise(
        uuid: String,
        success: ((String?) -> Unit)?,
        failure: ((String?) -> Unit)?
    ) {
        // One method serves both targets. The video's own uuid selects the topic praise endpoint,
        // and any other uuid is sent as a comment.
        val url = if (uuid == videoUuid)
            "topic_authorized/add_praise" else "topic_authorized/add_comment_praise"

        HttpClient.fromContext(activity)
            .url(url)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", uuid)
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                    // A failed status and non-object data both reach failure with the server
                    // message, which may be null. info!! is evaluated only after isSuccess
                    // returned true.
                    if (!HttpClient.isSuccess(info) || !info!!.data.isJsonObject) {
                        failure?.invoke(info?.msg)
                        return
                    }
                    // The praise count reaches success as text.
                    val asJsonPrimitive = info.data.asJsonObject.getAsJsonPrimitive("praise_count")
                    val praiseCount = asJsonPrimitive.asString
                    success?.invoke(praiseCount)
                }

                override fun onFailed(s: String?) {
                    Log.i(tag, "onFailed: $s")
                    failure?.invoke(s)
                }
            })
    }


    fun praiseComment(
        uuid: String,
        success: ((String?) -> Unit)?,
        failure: ((String?) -> Unit)? = null,
    ) {
        addPraise(uuid, success, failure)
    }

    fun praiseVideo(
        success: ((String?) -> Unit)?,
        failure: ((String?) -> Unit)? = null,
    ) {
        addPraise(videoUuid, success, failure)
    }

    /**
     * loadMore keeps the current page, which already points one past the last loaded page. For
     * example, after pages 1 and 2 load, page is 3, and the next loadMore requests page 3 with 20
     * items.
     */
    fun loadComments(loadMore: Boolean = false) {
        if (!loadMore) {
            page = 1
        }
        HttpClient.fromContext(activity).url("topic/comment")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", videoUuid)
            .param("sort", "desc")
            .param("sort_by", sortField)
            .param("page", page.toString())
            .param("page_size", "20")
            .enqueue(object : HttpClient.HttpCallback<JsonArrayInfo<TopicComment>>() {
                override fun onSuccess(info: JsonArrayInfo<TopicComment>?) {
                    val success = HttpClient.isSuccess(info)
                    if (success) {
                        showEmptyState = false
                        activity.showCommentList(info!!.data, loadMore, loading)
                        loading = false
                        // Advancing only on success means a failed load retries the same page.
                        page++
                    } else {
                        // The empty state applies only when the first page fails. A failed
                        // loadMore leaves page above 1, so this sets the flag false.
                        showEmptyState = page == 1
                        activity.onCommentLoadFailed(loadMore, info?.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    showEmptyState = page == 1
                    Log.i(tag, "onFailed: $msg")
                    activity.onCommentLoadFailed(loadMore, msg)
                }
            })
    }


}
