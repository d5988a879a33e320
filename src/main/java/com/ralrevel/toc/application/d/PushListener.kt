/*
 * Each callback forwards the Umeng message to a helper: buildNotification returns what
 * ImNotificationHelper builds, handleMessage hands the message to NotificationHelper, and
 * handleCustomAction routes the extras through PushRouter.
 */
package com.ralrevel.toc.application.d

import android.content.Context
import app.push.api.ClickListener
import app.push.api.MessageListener
import com.privetor.application.Car300Application
import com.privetor.util.PushRouter
import com.ralrevel.toc.helper.NotificationHelper
import com.ralrevel.toc.module.im.ImNotificationHelper
import com.umeng.message.entity.UMessage

/**
 * The app's side of a Umeng push, handed to PushSdk by PushShareLauncher: an arrived message
 * updates the notification badge, a clicked one routes its extras as PushChannelActivity does.
 */
object PushListener : MessageListener, ClickListener {
    override fun buildNotification(context: Context, uMessage: UMessage) =
            ImNotificationHelper.buildUmengNotification(context, uMessage)

    override fun handleMessage(context: Context, uMessage: UMessage) {
        NotificationHelper.showUmengNotification(context, uMessage)
    }

    override fun handleCustomAction(context: Context, umessage: UMessage) {
        // The extras are copied into a new HashMap, which is empty when the message has none, and
        // the application's hasDeviceId result is passed along.
        PushRouter.handlePushPayload(context, HashMap(umessage.extra ?: emptyMap()), Car300Application.getInstance().hasDeviceId())
    }
}
