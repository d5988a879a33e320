/*
 * Holds the message info, type and param bundle that MessageAction.bind fills in, and supplies
 * default param building and event tracking. In both, a null message info selects the type's
 * notify variant and a present one selects the list variant. open only logs the event, so
 * subclasses call super before navigating. interceptNavigation defaults to not intercepting.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import analytics.Track
import app.extensions.isNotEmptyText
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.privetor.util.PushRouter

abstract class BaseMessageAction : MessageAction {

    private var messageType: MessageType? = null

    private var messageInfo: MessageInfo? = null

    private var params: Bundle? = null

    override fun setMessageInfo(info: MessageInfo?) {
        this.messageInfo = info
    }

    override fun buildParams(json: String, type: MessageType?): Bundle {
        val bundle = Bundle()
        // fromNotify is added before the null-type return, so it is in the bundle whenever the
        // navigation activity is not visible, even when there is no type.
        if (!PushRouter.isNaviActivityVisible()) {
            bundle.putString("fromNotify", "notify")
        }
        if (type == null) {
            return bundle
        }
        // For example, with message info present and list params {a=1}, the bundle gains a=1; with
        // null info, the notify params are copied instead.
        val eventKV = if (getMessageInfo() == null) type.params?.notify else type.params?.list
        if (eventKV != null) {
            for ((key, value) in eventKV) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    override fun setParams(bundle: Bundle?) {
        this.params = bundle
    }

    override fun setType(type: MessageType?) {
        this.messageType = type
    }

    override fun open(context: Context) {
        trackNotifyEvent(context)
    }

    override fun getParams(): Bundle? {
        return params
    }

    override fun getType(): MessageType? {
        return messageType
    }

    override fun getMessageInfo(): MessageInfo? {
        return messageInfo
    }

    open fun trackNotifyEvent(context: Context) {
        if (getType() == null) return
        // An event is logged only if it exists and its key and name are non-empty.
        val event = if (getMessageInfo() == null) {
            getType()!!.notifyEvent
        } else {
            getType()!!.listEvent
        }
        if (event != null &&
            event.key.isNotEmptyText() &&
            event.name.isNotEmptyText() &&
            event.name.isNotEmptyText()
        ) {
            Track()
                .addParam(event.key, event.value)
                .logEvent(event.name)
        }
    }

    override fun interceptNavigation(context: Context): Boolean {
        return false
    }
}
