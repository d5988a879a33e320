/*
 * Turns the JSON payload of a second-level reply notification into launch extras for
 * TopicCommentDetailActivity. It adds the reply, topic and follow ids to the base extras, along
 * with flags that mark a message-comment entry with jump_video set.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 二级回复 @ 的消息通知
 */
class TopicCommentMsgAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        // The cast is to a non-null type, so a parse that yields null throws here.
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        params.putString("uuid", data.uuid)
        params.putString("topic_uuid", data.topic_uuid)
        params.putString("follow_uuid", data.follow_uuid)
        params.putBoolean("from_msg_comment", true)
        params.putBoolean("jump_video", true)
        params.putString("follow_comment_count", "1")
        return params
    }
}
