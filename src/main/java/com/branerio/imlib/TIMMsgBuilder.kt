/*
 * Creates outgoing Tencent IM messages with one element each: a text element, or a custom element
 * carrying the JSON bytes plus an offline-push description. Nothing is sent here.
 */
package com.branerio.imlib

import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageOfflinePushSettings
import com.tencent.imsdk.TIMTextElem

/**
 * Builds the IM messages the app sends: plain text, and custom JSON cards whose description is
 * the text an offline push shows.
 */
class TIMMsgBuilder {
    fun buildTextMessage(text: String): TIMMessage = TIMMessage().apply {
        addElement(TIMTextElem().apply { this.text = text })
    }

    fun buildCustomMessage(json: String, desc: String): TIMMessage = TIMMessage().apply {
        // toByteArray encodes the JSON with UTF-8, Kotlin's default charset.
        addElement(TIMCustomElem().apply { data = json.toByteArray() })
        offlinePushSettings = TIMMessageOfflinePushSettings().apply { descr = desc }
    }
}
