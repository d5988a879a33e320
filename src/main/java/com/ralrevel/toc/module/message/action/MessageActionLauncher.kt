/*
 * Runs a single MessageAction. withAction sets the action and clears stored info, and bind
 * forwards info and type to it. start first lets the action intercept, then opens it, behind login
 * when the info requires it.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.ralrevel.toc.helper.LoginHelper

class MessageActionLauncher {

    private var msgAction: MessageAction? = null

    private var messageInfo: MessageInfo? = null

    fun bind(messageInfo: MessageInfo?, messageType: MessageType?): MessageActionLauncher {
        this.messageInfo = messageInfo
        // Call withAction first: with no action set, this forwards nothing, and a later withAction
        // resets messageInfo to null.
        this.msgAction?.bind(messageInfo, messageType)
        return this
    }

    fun start(context: Context) {
        msgAction?.let {
            if (it.interceptNavigation(context)) {
                return@start
            }
        }
        if (messageInfo?.needLogin == true) {
            LoginHelper.loginWith(context) {
                msgAction?.open(context)
            }
        } else {
            msgAction?.open(context)
        }
    }

    fun withAction(msgAction: MessageAction): MessageActionLauncher {
        this.msgAction = msgAction
        this.messageInfo = null
        return this
    }
}
