/*
 * Receives each load result, with refresh telling replaced from appended data.
 */
package com.ralrevel.toc.module.video.list

import com.privetor.data.topic.VideoListBean

interface VideoListObserver {
    fun onVideoListLoaded(list: List<VideoListBean>, refresh: Boolean)

    fun onVideoListFailed(msg: String?, refresh: Boolean)
}
