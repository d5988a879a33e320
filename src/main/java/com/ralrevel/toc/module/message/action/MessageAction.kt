/*
 * Contract for a navigation action driven by a message. The default bind stores info and type
 * first because buildParams implementations read getMessageInfo, then stores the built bundle.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType

interface MessageAction {

    fun bind(messageInfo: MessageInfo?, messageType: MessageType?): MessageAction {
        setMessageInfo(messageInfo)
        setType(messageType)
        // A null message info passes an empty string to buildParams.
        setParams(buildParams(messageInfo?.jsonC ?: "", messageType))
        return this
    }

    fun setMessageInfo(info: MessageInfo?)
    fun buildParams(param: String, messageType: MessageType?): Bundle?
    fun setParams(bundle: Bundle?)

    fun setType(type: MessageType?)
    fun open(context: Context)

    fun getParams(): Bundle?
    fun getType(): MessageType?
    fun getMessageInfo(): MessageInfo?

    /**
     * 拦截跳转
     */
    fun interceptNavigation(context: Context): Boolean
}
