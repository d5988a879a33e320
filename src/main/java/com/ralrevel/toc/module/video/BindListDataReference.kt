package com.ralrevel.toc.module.video

import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.topic.VideoListBean

/**
 * Passes holder, item and position unchanged to activity.bindListData.
 */
class BindListDataReference(private val activity: VideoActivity) : (HolderHelper, VideoListBean, Int) -> Unit {
    override fun invoke(p1: HolderHelper, p2: VideoListBean, p3: Int) {
        activity.bindListData(p1, p2, p3)
    }
}
