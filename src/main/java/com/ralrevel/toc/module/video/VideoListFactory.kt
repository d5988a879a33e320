/*
 * Supplies a new, empty list of video beans on each call.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.VideoListBean

object VideoListFactory : () -> ArrayList<VideoListBean> {
    override fun invoke() = ArrayList<VideoListBean>()
}
