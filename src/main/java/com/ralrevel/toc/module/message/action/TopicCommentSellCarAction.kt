/*
 * Builds launch extras for TopicCommentDetailActivity from a reply notification on a listed-car
 * video. It matches TopicCommentMsgAction, except that jump_video_sell_car replaces jump_video.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 回复 上架车辆视频的消息通知
 */
class TopicCommentSellCarAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        params.putString("uuid", data.uuid)
        params.putString("topic_uuid", data.topic_uuid)
        // follow_uuid is copied as parsed and may be null.
        params.putString("follow_uuid", data.follow_uuid)
        params.putBoolean("from_msg_comment", true)
        params.putBoolean("jump_video_sell_car", true)
        // Comment notifications put "1" here as a string, while the praise actions put "0".
        params.putString("follow_comment_count", "1")
        return params
    }
}
