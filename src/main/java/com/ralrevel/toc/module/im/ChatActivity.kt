/*
 * Runs a one-to-one chat with the IM peer passed in the intent. It opens a C2C TIMConversation and
 * loads older pages through LoadMoreLambda and HistoryLoader, which keep their cursor in
 * lastMessage via the getters and setters here. Incoming messages from the global TIM listener are
 * filtered to this peer. Sent messages are added to the IMUI only after the SDK confirms them. The
 * listener is added in initData and removed in onDestroy.
 */
package com.ralrevel.toc.module.im

import android.widget.TextView
import com.branerio.imlib.RealMsg
import com.branerio.imui.help.IMHelp
import com.branerio.imui.ui.IMUI
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt

/**
 * A chat with one IM user ("peer", titled "name"): its history page by page (pull down for older
 * messages), new messages as they come, and a text input to send.
 */
class ChatActivity : NewBaseActivity(), TIMMessageListener {
    /**
     * Set in initData; every method that uses it assumes initData has run.
     */
    private lateinit var conversation: TIMConversation
    /**
     * Null until the first history page is loaded; updated through setLastMessage as older pages
     * arrive.
     */
    private var lastMessage: TIMMessage? = null

    override fun getLayoutId(): Int = R.layout.activity_im_chat

    override fun initData() {
        // A missing "peer" becomes an empty peer id, and the title then falls back to it.
        val peer = intent.getStringExtra("peer") ?: ""
        findViewById<TextView>(R.id.tv_chat_title)?.text = intent.getStringExtra("name") ?: peer
        findViewById<TextView>(R.id.tv_chat_back)?.setOnClickListener { finish() }
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        // Both take PAGE_SIZE, so each history request and the loader's page check agree at 20
        // messages.
        val loadMore = LoadMoreLambda(this, HistoryLoader(this, TIMConversationExt(conversation), PAGE_SIZE), PAGE_SIZE)
        // Without the IMUI view the method stops here, so no message listener is added and no
        // history is loaded.
        val imUi = findViewById<IMUI>(R.id.im_ui) ?: return
        imUi.setMoreOldMsgListener(MoreOldMsgListener(loadMore))
        imUi.setSendListener { send(it) }
        TIMManager.getInstance().addMessageListener(this)
        // This loads the first page of history; the false argument is passed to LoadMoreLambda as
        // is.
        loadMore(false)
    }

    private fun send(text: String) {
        val message = IMHelp.getMsgBuildPolicy().buildTextMessage(text)
        conversation.sendMessage(message, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(sent: TIMMessage) {
                // The message appears only once the send succeeded; on failure nothing is added
                // and the error text is shown.
                findViewById<IMUI>(R.id.im_ui)?.newMsgs(RealMsg.create(sent))
            }

            override fun onError(code: Int, desc: String?) {
                showError(desc)
            }
        })
    }

    override fun onNewMessages(messages: List<TIMMessage>): Boolean {
        // The global listener gets messages of every conversation; only those sent by this chat's
        // peer are shown.
        val mine = messages.filter { it.sender == conversation.peer }
        mine.forEach { findViewById<IMUI>(R.id.im_ui)?.newMsgs(RealMsg.create(it)) }
        // Returning false leaves the messages to the other registered listeners as well.
        return false
    }

    /** The oldest message loaded so far: the cursor of the next older page. */
    fun getLastMessage(): TIMMessage? = lastMessage

    fun setLastMessage(message: TIMMessage) {
        lastMessage = message
    }

    fun getLogTag(): String = "ChatActivity"

    /** Keeps the newest message of the conversation in view when it is shown. */
    fun showMessage(message: TIMMessage) {
        // The identity check means only the conversation's current last message object scrolls the
        // view to the bottom.
        if (message === conversation.lastMsg) findViewById<IMUI>(R.id.im_ui)?.scrollToBottom()
    }

    override fun onDestroy() {
        TIMManager.getInstance().removeMessageListener(this)
        // The listener is removed here, to match addMessageListener in initData.
        super.onDestroy()
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
