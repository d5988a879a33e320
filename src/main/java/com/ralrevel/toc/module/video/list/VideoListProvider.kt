/*
 * Holds a paged video list, loads pages through the request a subclass builds, and reports each
 * result to the registered observers. Setting currentIndex triggers the next page once the index
 * comes within five items of the end. The loading flag drops calls made while a request is
 * running, and noMore stops further paging.
 */
package com.ralrevel.toc.module.video.list

import app.net.HttpClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.util.JsonUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 视频列表提供者
 */
abstract class VideoListProvider {

    val videoList: ArrayList<VideoListBean> by lazy { arrayListOf<VideoListBean>() }

    val videoCount: Int get() = videoList.size

    private val observers = ArrayList<VideoListObserver>(2)

    protected var page = 1
    protected var pageSize = 20

    private var loading = false
    private var noMore = false

    var columnId = ""

    var currentIndex: Int = 0
        set(value) {
            // Clamps the index. With 10 videos, 12 becomes 9 and -3 becomes 0. With an empty list,
            // 5 stays 5.
            val curIndex = if (value >= videoCount && videoCount > 0) {
                videoCount - 1
            } else if (value < 0) {
                0
            } else value
            field = curIndex
            preloadIfNeeded()
        }

    private fun preloadIfNeeded() {
        if (noMore) return
        // With 10 videos, index 4 gives 4 + 5 < 10 and loads nothing, while index 5 loads the next
        // page.
        if (currentIndex + PRELOAD_THRESHOLD < videoCount) {
            return
        }
        loadVideoList(false)
    }

    fun copyVideoList(): ArrayList<VideoListBean> {
        return ArrayList(videoList)
    }

    abstract fun buildRequest(): HttpClient.RequestBuilder

    open fun invalidate() {}

    fun loadVideoList(refresh: Boolean = true) {
        // A refresh requested while a load is running is dropped too, not queued.
        if (loading) return
        loading = true
        if (refresh) {
            page = 1
            // The list is emptied before the request returns, so readers see it empty until the
            // new page arrives or the request fails.
            videoList.clear()
        } else if (noMore) {
            loading = false
            return
        }
        val request = buildRequest()

        request.get(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
            override fun onSuccess(obj: JsonObjectInfo<JsonObject>) {
                // onFailed clears loading and notifies observers, so a server-side error is
                // reported like a network failure.
                if (!HttpClient.isSuccess(obj)) {
                    onFailed(obj.msg)
                    return
                }
                loading = false
                // A missing info field becomes "", Gson then yields null, the list falls back to
                // empty, and noMore becomes true.
                val dataJson = JsonUtil.getString(obj.data.toString(), "info") ?: ""

                // 解析前去掉类型中的通配符
                val type = object : TypeToken<ArrayList<VideoListBean>>() {
                }.type
                val rawType: Type = if (type is ParameterizedType && type.isWildcard()) {
                    type.rawType
                } else {
                    com.github.salomonbrys.kotson.removeTypeWildcards(type)
                }
                val temp: ArrayList<VideoListBean> =
                    Gson().fromJson<ArrayList<VideoListBean>>(dataJson, rawType) ?: arrayListOf()
                val newData = ArrayList<VideoListBean>().apply {
                    temp.forEach {
                        if (it.videoInfo != null) add(it)
                    }
                }
                // Counted before items without videoInfo are dropped. With pageSize 20, a page that
                // returns 18 items ends paging.
                noMore = temp.size < pageSize
                videoList.addAll(newData)
                // page only advances on success, so after a failure the next load asks for the
                // same page.
                page += 1
                observers.forEach {
                    // Observers get only this page's items that have videoInfo, not the whole
                    // list.
                    it.onVideoListLoaded(newData, refresh)
                }
            }

            override fun onFailed(msg: String?) {
                loading = false
                observers.forEach {
                    it.onVideoListFailed(msg, refresh)
                }
            }
        })
    }

    companion object {
        private const val PRELOAD_THRESHOLD = 5
    }

    /**
     * Only the first item whose uuid matches is updated. A null topicId matches an item with a
     * null uuid.
     */
    fun updateCommentCount(topicId: String?, count: String) {
        videoList.forEach {
            if (it.uuid == topicId) {
                it.comment_count = count
                return
            }
        }
    }

    /**
     * page and noMore are left as they were, so later paging continues from the previous position.
     */
    fun setVideoList(homeVideoList: ArrayList<VideoListBean>) {
        videoList.clear()
        videoList.addAll(homeVideoList)
    }

    fun updateVisitCount(topicId: String?, count: String) {
        videoList.forEach {
            if (it.uuid == topicId) {
                it.visit_count = count
                return
            }
        }
    }

    /**
     * The same observer can be added twice and is then notified twice.
     */
    fun addObserver(observer: VideoListObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: VideoListObserver) {
        observers.remove(observer)
    }

}
