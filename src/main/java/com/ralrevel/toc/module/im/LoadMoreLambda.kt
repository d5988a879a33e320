/*
 * Turns IMUI's request for older messages into a HistoryLoader call, starting each time with an
 * empty list and a handler that remembers keepPosition. The handler converts the returned messages
 * into RealMsg items and passes them to IMUI.oldMsgs in reversed order. When the page is empty or
 * shorter than pageSize, it calls allInit.
 */
package com.ralrevel.toc.module.im

import com.privetor.activity.R
import com.branerio.imlib.RealMsg
import com.branerio.imui.ui.IMUI
import com.tencent.imsdk.TIMMessage

internal class LoadMoreLambda(private val activity: ChatActivity, private val historyLoader: HistoryLoader, private val pageSize: Int) : kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(keepPosition: Boolean) = loadOldMessages(keepPosition)

    private fun loadOldMessages(keepPosition: Boolean = false) {
        historyLoader.invoke(ArrayList(), OldMessagesHandler(this, keepPosition))
    }

    class OldMessagesHandler(private val loader: LoadMoreLambda, private val keepPosition:Boolean) : (List<TIMMessage>) -> Unit {
        override fun invoke(list: List<TIMMessage>) = handleOldMessages(list)

        private fun handleOldMessages(list: List<TIMMessage>) {
            if (list.isNotEmpty()) {
                val arrays = ArrayList<RealMsg>()
                for (msg in list) {
                    arrays.addAll(RealMsg.create(msg))
                }
                // The combined list is reversed, so the items of the last message come first.
                arrays.reverse()
                loader.activity.findViewById<IMUI>(R.id.im_ui).oldMsgs(arrays,keepPosition)
                // A short page means there is no older history left
                if (list.size < loader.pageSize) {
                    loader.activity.findViewById<IMUI>(R.id.im_ui).allInit()
                }
            } else {
                loader.activity.findViewById<IMUI>(R.id.im_ui).allInit()
            }
        }
    }
}
