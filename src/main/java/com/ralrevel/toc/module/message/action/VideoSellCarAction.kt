/*
 * Builds launch extras for VideoActivity from a listed-car video notification, passing the topic's
 * uuid under the uuid key along with the isVideoSellCar and fromMsg flags.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.video.VideoActivity

/**
 * 视频上架的消息通知
 */
class VideoSellCarAction : ActivityMessageAction(VideoActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        // The key is uuid, but the value is topic_uuid, unlike in the comment actions.
        params.putString("uuid", data.topic_uuid)
        params.putBoolean("isVideoSellCar", true)
        params.putBoolean("fromMsg", true)
        return params
    }
}
