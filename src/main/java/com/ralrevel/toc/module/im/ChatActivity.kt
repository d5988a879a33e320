package com.ralrevel.toc.module.im

import android.os.Bundle
import android.util.Log
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.ext.message.TIMConversationExt

/**
 * A conversation with one peer ("peer", shown as "name"; "conversation_type" 1 is one-to-one,
 * 2 a group). The message view is filled from the newest messages backwards, a page at a time,
 * the last message fetched being where the next page starts.
 */
class ChatActivity : NoFragmentActivity() {

    private var lastMessage: TIMMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_chat)
        initTitleBar(intent.getStringExtra("name") ?: "", R.drawable.left_arrow, 0)
        val peer = intent.getStringExtra("peer")
        if (peer.isNullOrEmpty()) {
            finish()
            return
        }
        val type = if (intent.getIntExtra("conversation_type", 1) == 2) TIMConversationType.Group else TIMConversationType.C2C
        val conversation = TIMConversationExt(TIMManager.getInstance().getConversation(type, peer))
        LoadMoreLambda(this, HistoryLoader(this, conversation, PAGE_SIZE), PAGE_SIZE).invoke(false)
    }

    fun getLogTag() = LOG_TAG

    fun getLastMessage() = lastMessage

    fun setLastMessage(message: TIMMessage) {
        lastMessage = message
    }

    /** Logs a message the conversation has shown: who sent it and when. */
    fun showMessage(message: TIMMessage) {
        Log.d(LOG_TAG, "message from " + message.sender + " at " + message.timestamp())
    }

    companion object {
        private const val LOG_TAG = "ChatActivity"
        private const val PAGE_SIZE = 20
    }
}
