/*
 * Updates the launcher badge with the combined unread count from message categories and IM chats,
 * optionally attaching the count to a notification. The two show methods build a notification only
 * when usesNotificationBadge holds and store it in lastNotification; otherwise the stored one,
 * possibly null, is passed on unchanged. showUnreadNotification loads the categories
 * asynchronously and then applies the badge.
 */
package com.ralrevel.toc.helper

import android.app.Notification
import android.content.Context
import com.privetor.data.message.MsgCategory
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.im.ImNotificationHelper
import com.ralrevel.toc.module.message.MessageCategoryLoader
import com.branerio.imui.model.PushExtInfo
import com.umeng.message.entity.UMessage
import me.leolin.shortcutbadger.ShortcutBadger

object NotificationHelper {

    /**
     * This field is shared by both show methods and holds the most recently built notification.
     */
    var lastNotification: Notification? = null

    @JvmStatic
    fun showImNotification(context: Context, desc: String, extras: PushExtInfo) {
        if (LocationChecks.usesNotificationBadge()) {
            lastNotification = ImNotificationHelper.buildChatNotification(context, desc, extras)
        }
        showUnreadNotification(context, lastNotification)
    }

    @JvmStatic
    fun showUmengNotification(context: Context, uMessage: UMessage) {
        if (LocationChecks.usesNotificationBadge()) {
            lastNotification = ImNotificationHelper.buildUmengNotification(context, uMessage)
        }
        showUnreadNotification(context, lastNotification)
    }

    @JvmStatic
    fun showUnreadNotification(context: Context, notification: Notification?) {
        // The error callback is empty, so a failed category load leaves the badge as it was.
        MessageCategoryLoader.loadCategories({ it: MsgCategory? ->
            val unread = it?.unreadNum ?: 0
            val msgListInfo = ImHelper.buildMsgListInfo(context, false)
            val totalUnread = unread + msgListInfo.unreadNum
            if (LocationChecks.usesNotificationBadge()) {
                // The count is attached to the notification only in badge mode with a non-null
                // notification; every other case falls through to a plain count.
                if (notification != null) {
                    ShortcutBadger.applyNotification(context, notification, totalUnread)
                    return@loadCategories
                }
            }
            ShortcutBadger.applyCount(context, totalUnread)
        }, { _: String? -> })
    }

}
