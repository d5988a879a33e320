/*
 * Builds launch extras for TopicCommentDetailActivity from a post-like notification: the reply and
 * topic ids, the from_msg_praise flag and jump_video.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 帖子点赞 @ 的消息通知
 */
class TopicPraiseMsgAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        // A payload that parses to null throws at this non-null cast.
        val data = JsonUtil.parseObject(json, TopicMsgListInfo::class.java) as TopicMsgListInfo
        params.putString("uuid", data.uuid)
        params.putString("topic_uuid", data.topic_uuid)
        params.putBoolean("from_msg_praise", true)
        params.putBoolean("jump_video", true)
        // Praise notifications pass "0" where the comment actions pass "1", and no follow_uuid is
        // set.
        params.putString("follow_comment_count", "0")
        return params
    }
}
