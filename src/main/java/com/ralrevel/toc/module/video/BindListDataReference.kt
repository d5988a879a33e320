/*
 * Adapts the activity's bindListData into a function value, so a list binder can call it with
 * holder, item and position.
 */
package com.ralrevel.toc.module.video

import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.topic.VideoListBean

class BindListDataReference(private val activity: VideoActivity) : (HolderHelper, VideoListBean, Int) -> Unit {
    override fun invoke(holder: HolderHelper, item: VideoListBean, position: Int) {
        activity.bindListData(holder, item, position)
    }
}
