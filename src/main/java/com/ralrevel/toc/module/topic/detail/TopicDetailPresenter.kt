/*
 * Runs the network requests of the topic detail screen for one topic uuid and reports results to
 * TopicDetailActivity. Construction at once posts a visit and stores the returned visit count in
 * visitInfo. loadDetail fetches the topic and, if that count has already arrived, copies it into
 * the data and records the comment count before binding. Comments load 20 per page, with page,
 * sortBy and sortChanged carrying state between requests. Praising the topic or a comment goes
 * through one helper that picks the endpoint by uuid.
 */
package com.ralrevel.toc.module.topic.detail

import android.util.Log
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicDetailInfo
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class TopicDetailPresenter(private val activity: TopicDetailActivity, private val uuid: String) {

    private val logTag = "TopicDetailPresenter"

    /**
     * first: visit_count
     * second: comment_count
     */
    var visitInfo: Pair<String?, String?> = Pair(null, null)
    /**
     * Server sort field; it starts at hot_level to match TopicCommentHelper.defaultSort.
     */
    private var sortBy = "hot_level"
    /**
     * Next page to request: reset to 1 for a fresh load and advanced only after a successful
     * response.
     */
    private var page = 1
    var firstPageFailed = false
    /**
     * Set by sortComments and handed to updateComments on the next success, then cleared; a failed
     * load leaves it set so the later success still reports the change.
     */
    private var sortChanged = false

    init {
        HttpClient.fromContext(activity).url("topic/add_visit")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", uuid)
            .post(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {

                override fun onSuccess(info: JsonObjectInfo<JsonObject>?) {
                    if (!HttpClient.isSuccess(info)) {
                        return
                    }
                    // Only the first element changes; an unsuccessful response returns early and
                    // leaves visitInfo as it was.
                    visitInfo = Pair(
                        info!!.data.getAsJsonPrimitive("visit_count").asString,
                        visitInfo.second
                    )
                    Log.i(logTag, "visitCount: ${visitInfo.first}")
                }
            })
    }

    private fun addPraise(
        lUuid: String,
        onSuccess: ((countStr: String) -> Unit)?,
        onFailed: ((msg: String?) -> Unit)?
    ) {
        // The topic's own uuid selects the topic praise endpoint; any other uuid is treated as a
        // comment.
        HttpClient.fromContext(activity)
            .url(
                if (lUuid == uuid)
                    "topic_authorized/add_praise"
                else
                    "topic_authorized/add_comment_praise"
            )
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", lUuid)
            .post(object : HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>() {

                override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                    if (HttpClient.isSuccess(info)) {
                        val data = info!!.data
                        // Success needs both a success status and object-shaped data; anything
                        // else falls through to onFailed with the server message.
                        if (data.isJsonObject) {
                            onSuccess?.invoke(
                                data.asJsonObject.getAsJsonPrimitive("praise_count").asString
                            )
                            return
                        }
                    }
                    onFailed?.invoke(info?.msg)
                }

                override fun onFailed(msg: String?) {
                    Log.i(logTag, "onFailed: $msg")
                    onFailed?.invoke(msg)
                }
            })
    }

    fun praiseComment(
        commentUuid: String,
        onSuccess: ((countStr: String) -> Unit)?,
        onFailed: ((msg: String?) -> Unit)? = null
    ) {
        addPraise(commentUuid, onSuccess, onFailed)
    }

    fun praiseTopic(
        onSuccess: ((countStr: String) -> Unit)?,
        onFailed: ((msg: String?) -> Unit)? = null
    ) {
        addPraise(uuid, onSuccess, onFailed)
    }

    fun sortComments(sortTitle: String) {
        sortChanged = true
        // Only the time title maps to post_time; every other title, including unknown ones, sorts
        // by hot_level, and the list reloads from page 1.
        sortBy = when (sortTitle) {
            "按时间" -> "post_time"
            else -> "hot_level"
        }
        loadComments()
    }

    /**
     * 加载评论列表
     * @param loadMore 是否是加载下一页
     */
    fun loadComments(loadMore: Boolean = false) {
        // A load-more request reuses page as already advanced by the last success: the first load
        // asks for page 1 and moves page to 2, so the next loadMore asks for 2.
        if (!loadMore) page = 1
        HttpClient.fromContext(activity).url("topic/comment")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", uuid)
            .param("sort", "desc")
            .param("sort_by", sortBy)
            .param("page", "$page")
            .param("page_size", "20")
            .get(object : HttpClient.HttpCallback<JsonArrayInfo<TopicComment>>() {

                override fun onSuccess(info: JsonArrayInfo<TopicComment>?) {
                    if (HttpClient.isSuccess(info)) {
                        firstPageFailed = false
                        activity.updateComments(info!!.data, loadMore, sortChanged)
                        sortChanged = false
                        page++
                        return
                    }
                    // page is 1 here only when a fresh load failed, since it advances only on
                    // success; a failed load of page 2 sets firstPageFailed to false.
                    firstPageFailed = page == 1
                    activity.onCommentLoadFailed(loadMore, info?.msg)
                }

                override fun onFailed(msg: String?) {
                    firstPageFailed = page == 1
                    Log.i(logTag, "onFailed: $msg")
                    activity.onCommentLoadFailed(loadMore, msg)
                }
            })
    }

    fun loadDetail() {
        activity.dismissDialog()
        HttpClient.fromContext(activity).url("topic/detail")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("uuid", uuid)
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<TopicDetailInfo>>() {

                override fun onSuccess(info: JsonObjectInfo<TopicDetailInfo>?) {
                    activity.hideLoading()
                    if (HttpClient.isSuccess(info)) {
                        val data = info!!.data
                        // A deleted topic is reported as an error with the true flag and no
                        // message.
                        if (data.isDeleted()) {
                            activity.showStateError(true, null)
                        } else {
                            // The merge happens only when the visit response has already arrived;
                            // otherwise data keeps its own visit_count and visitInfo.second stays
                            // null until a later loadDetail.
                            visitInfo.also {
                                if (it.first != null) {
                                    visitInfo = Pair(it.first, data.comment_count)
                                    data.visit_count = visitInfo.first
                                }
                            }
                            activity.bindTopicDetail(data)
                        }
                        return
                    }
                    // A non-success status reports the error with the false flag and the server
                    // message.
                    activity.showStateError(false, info?.msg)
                }

                override fun onFailed(msg: String?) {
                    Log.i(logTag, "onFailed: $msg")
                    activity.showStateError(false, msg)
                }
            })
    }
}
