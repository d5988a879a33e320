/*
 * Splits a Tencent IM message into chat bubbles, turning text elements into their text and custom
 * elements into a bracketed label.
 */
package com.branerio.imlib

import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.ShareElem
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem

/**
 * One bubble of the chat: the text of one element of an IM message, whether the user sent it,
 * and when (seconds).
 */
class RealMsg(val text: String, val isSelf: Boolean, val time: Long, val message: TIMMessage) {
    companion object {
        /** One entry per text or custom element of [msg], in element order. */
        @JvmStatic
        fun create(msg: TIMMessage): List<RealMsg> {
            val list = ArrayList<RealMsg>()
            // elementCount is a Long, narrowed to Int for the range.
            for (i in 0 until msg.elementCount.toInt()) {
                val text = when (val element = msg.getElement(i)) {
                    is TIMTextElem -> element.text
                    is TIMCustomElem -> customText(element)
                    else -> null
                }
                // Null or empty texts, which include other element kinds, are skipped; every entry
                // shares the message's sender flag and time.
                if (!text.isNullOrEmpty()) list.add(RealMsg(text, msg.isSelf, msg.timestamp(), msg))
            }
            return list
        }

        private fun customText(element: TIMCustomElem): String {
            val custom = try {
                // String(bytes) decodes with the platform charset; missing data and a
                // RuntimeException from CustomElem.create both give "[消息]".
                CustomElem.create(String(element.data ?: return "[消息]"))
            } catch (e: RuntimeException) {
                return "[消息]"
            }
            val share = custom.data as? ShareElem
            // A null type_desc also gives "消息"; a share title is appended, e.g. type_desc "T" with
            // title "X" gives "[T]X".
            return "[${custom.type_desc ?: "消息"}]" + (share?.msg?.title ?: "")
        }
    }
}
