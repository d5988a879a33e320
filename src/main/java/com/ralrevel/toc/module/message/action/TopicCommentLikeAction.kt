/*
 * Sends a topic comment like message to the comment detail screen, adding the comment's
 * identifiers and a like marker on top of the base bundle.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

class TopicCommentLikeAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {

    override fun buildParams(param: String, messageType: MessageType?): Bundle {
        val bundle = super.buildParams(param, messageType)
        // If parseObject returns null, the non-null cast throws before any key is added.
        val info = JsonUtil.parseObject(param, TopicMsgListInfo::class.java) as TopicMsgListInfo
        bundle.putString("uuid", info.uuid)
        bundle.putString("topic_uuid", info.topic_uuid)
        // A like message passes "1" here, while a praise message passes "0".
        bundle.putString("follow_comment_count", "1")
        bundle.putBoolean("from_msg_topic_comment", true)
        return bundle
    }
}
