/*
 * Builds the same extras as TopicPraiseMsgAction for a like on a listed-car video, swapping
 * jump_video for jump_video_sell_car, and opens TopicCommentDetailActivity with them.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 帖子点赞 上架车辆视频的消息通知
 */
class TopicPraiseSellCarAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        // Parsing happens after the base bundle is built, so a payload that parses to null throws
        // here and no extras are returned.
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        params.putString("uuid", data.uuid)
        params.putString("topic_uuid", data.topic_uuid)
        params.putBoolean("from_msg_praise", true)
        params.putBoolean("jump_video_sell_car", true)
        params.putString("follow_comment_count", "0")
        return params
    }
}
