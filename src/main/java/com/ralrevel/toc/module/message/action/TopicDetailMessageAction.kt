/*
 * Opens topic detail for a topic message, on top of the base bundle.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity

class TopicDetailMessageAction : ActivityMessageAction(TopicDetailActivity::class.java) {

    override fun buildParams(param: String, messageType: MessageType?): Bundle {
        val bundle = super.buildParams(param, messageType)
        val info = JsonUtil.parseObject(param, TopicMsgListInfo::class.java) as TopicMsgListInfo
        // The key is uuid, but the value stored is the message's topic_uuid, not its own uuid.
        bundle.putString("uuid", info.topic_uuid)
        return bundle
    }
}
