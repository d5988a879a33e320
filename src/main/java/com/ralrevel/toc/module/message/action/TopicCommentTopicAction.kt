/*
 * Builds launch extras for TopicCommentDetailActivity from a first-level reply notification. It
 * carries only the reply and topic ids, with no follow_uuid, and is marked by
 * from_msg_topic_comment instead of from_msg_comment.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 一级回复 @消息 的互动消息通知
 */
class TopicCommentTopicAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        params.putString("uuid", data.uuid)
        params.putString("topic_uuid", data.topic_uuid)
        params.putString("follow_comment_count", "1")
        params.putBoolean("from_msg_topic_comment", true)
        // Unlike TopicCommentMsgAction, this sets the sell-car jump flag for every first-level
        // reply.
        params.putBoolean("jump_video_sell_car", true)
        return params
    }
}
