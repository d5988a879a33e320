/*
 * Fetches one page of up to count older messages from a conversation, starting from the message
 * the activity holds as its anchor, and hands the result to a finish callback. It is a
 * two-argument function taking an accumulator list and that callback. Each successful page stores
 * its last raw message back into ChatActivity, so repeated calls walk further back through
 * history. Errors do not call finish and instead end the load through IMUI directly.
 */
package com.ralrevel.toc.module.im

import android.util.Log
import com.branerio.imui.ui.IMUI
import com.privetor.activity.R
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.greenrobot.eventbus.EventBus

internal class HistoryLoader(private val activity: ChatActivity, private val ext: TIMConversationExt, private val count: Int) : kotlin.jvm.functions.Function2<MutableList<TIMMessage>, (List<TIMMessage>) -> Unit, Unit> {
    override fun invoke(list: MutableList<TIMMessage>, finish: (List<TIMMessage>) -> Unit) {
        ext.getMessage(count, activity.getLastMessage(),
                object : TIMValueCallBack<List<TIMMessage>> {
                    override fun onSuccess(msgs: List<TIMMessage>) {
                        Log.e(activity.getLogTag(), "获取漫游消息" + msgs.size)
                        // An empty page passes the list on unchanged, which the handler treats as
                        // the end of history.
                        if (msgs.isEmpty()) {
                            finish(list)
                            return
                        }
                        // The anchor is taken from the raw page, including deleted messages, so
                        // the next fetch continues past them.
                        activity.setLastMessage(msgs.last())
                        // Messages marked as deleted are left out
                        val timMessages = ArrayList<TIMMessage>()
                        for (timMessage in msgs) {
                            if (timMessage.status() != TIMMessageStatus.HasDeleted)
                                timMessages.add(timMessage)
                        }
                        // Only non-deleted messages reach the caller, so a full page of 20 with 2
                        // deleted arrives as 18.
                        list.addAll(timMessages)
                        if (!msgs.isEmpty()) {
                            activity.showMessage(msgs[0])
                        }
                        finish(list)

                        activity.showMessage(activity.getLastMessage()!!)

                        // An unread-count update event is posted after every successful non-empty
                        // page.
                        EventBus.getDefault().post(MessageGroup(ImHelper.ImEventType.UPDATE_UNREAD_COUNT, null))
                    }

                    override fun onError(code: Int, desc: String?) {
                        Log.e(activity.getLogTag(), "获取漫游消息失败" + code + ":" + desc)
                        // Ends this load without marking the history complete (as an empty page
                        // passed to finish would), so pulling again retries it.
                        activity.findViewById<IMUI>(R.id.im_ui)?.oldMsgs(emptyList(), true)
                    }
                })
    }
}
