/*
 * Shows incoming IM and push messages either as an in-app floating view over the current activity
 * or as system notifications. showFloatView keeps one IMFloatView per activity in floatViews and
 * opens ChatActivity when it is tapped. buildChatNotification and buildUmengNotification both go
 * through showNotification, which checks that notifications are allowed, gets a channel-aware
 * builder from createBuilder and may post the result. The shared notificationId counter supplies
 * both the chat PendingIntent request code and the id of each posted notification, and only
 * immediate posts advance it.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import app.extensions.isNull
import app.extensions.setThrottledClickListener

import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.branerio.imui.model.PushExtInfo
import com.tencent.imsdk.TIMConversationType
import com.umeng.message.entity.UMessage
import org.jetbrains.anko.dip

/**
 * IM通知管理器
 * 统一处理IM消息通知和友盟推送通知的显示
 */
object ImNotificationHelper {
    
    /**
     * Next id for an immediately posted notification. It starts at 1000 and goes up by one per
     * post, so the first chat notification uses 1000 for both its request code and its id and
     * leaves the counter at 1001.
     */
    private var notificationId = 1000
    
    // 浮动通知
    val floatViews = HashMap<Activity, IMFloatView>()
    
    // 渠道ID
    const val IM_CHANNEL_ID = "che300_im"
    /**
     * Channel ids are fixed strings, so on Android 8.0 and later each channel is created once and
     * later calls reuse it.
     */
    const val UMENG_CHANNEL_ID = "che300_umeng"
    
    /**
     * 会话类型映射
     */
    val conversationTypes = hashMapOf(
        1 to TIMConversationType.C2C,
        2 to TIMConversationType.Group,
        3 to TIMConversationType.System
    )
    
    /**
     * 创建基础通知构建器
     * @param context 上下文
     * @param manager 通知管理器
     * @param channelId 渠道ID
     * @param channelName 渠道名称
     * @return NotificationCompat.Builder
     */
    private fun createBuilder(
        context: Context,
        manager: NotificationManager,
        channelId: String,
        channelName: String
    ): NotificationCompat.Builder {
        return when {
            // An existing channel is reused as it is, so channelName and IMPORTANCE_HIGH only take
            // effect when the channel is first created.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // Android 8.0+ 使用渠道
                val channel = manager.getNotificationChannel(channelId)
                    ?: NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH
                    ).also { manager.createNotificationChannel(it) }
                
                NotificationCompat.Builder(context, channel.id)
            }
            else -> {
                // Android 7.1及以下
                NotificationCompat.Builder(context)
            }
        }
    }
    
    /**
     * 检查通知是否可用
     * @param context 上下文
     * @return Boolean
     */
    private fun isNotificationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        // Below Android 7.0 this reports enabled. From 7.0 it is false when the app's
        // notifications are switched off, or when importance is set and below DEFAULT; for example
        // LOW fails, while UNSPECIFIED passes.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                val importance = manager.importance
                Log.i("NotifyClosedView", "importance: $importance")
                if (!manager.areNotificationsEnabled() || 
                    importance != NotificationManager.IMPORTANCE_UNSPECIFIED && 
                    importance < NotificationManager.IMPORTANCE_DEFAULT) {
                    return false
                }
            }
        }
        
        return true
    }
    
    /**
     * 显示浮动通知
     * @param currentActivity 当前Activity
     * @param desc 消息内容
     * @param ext 扩展信息
     */
    fun showFloatView(
        currentActivity: Activity,
        desc: String,
        ext: PushExtInfo
    ) {
        val window = currentActivity.window
        // The decor view is used as a FrameLayout so the float view can be laid over the content
        // with a 32dp top margin.
        val decorView = window.decorView as FrameLayout?
        if (isNull(decorView)) return
        
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.topMargin = currentActivity.dip(32)
        // Reuses the view already attached to this activity. Only a new view is stored in
        // floatViews and added to the decor view, so repeated messages update a single view
        // instead of stacking.
        val floatView = floatViews[currentActivity] ?: IMFloatView(currentActivity)
        
        if (isNull(floatViews[currentActivity])) {
            floatViews[currentActivity] = floatView
            decorView?.addView(floatView, lp)
        }
        
        // Each call replaces the text and shows the view again, and the click listener set here
        // captures this call's ext.
        floatView.setMsg(desc)
        floatView.show()
        floatView.setThrottledClickListener {
            // 创建Intent并启动ChatActivity
            val openChatActivityIntent = Intent(currentActivity, ChatActivity::class.java)
            openChatActivityIntent.putExtra("peer", ext.identifier)
            openChatActivityIntent.putExtra("name", ext.nick_name)
            openChatActivityIntent.putExtra(
                "conversation_type",
                ext.conversation_type
            )
            currentActivity.startActivity(openChatActivityIntent)
            
            // 清理状态
            floatViews.remove(currentActivity)
            // Removing the map entry and detaching the view after opening the chat means the next
            // message for this activity builds a fresh IMFloatView.
            decorView?.removeView(floatView)
            floatView.dismiss()
        }
    }
    
    /**
     * 构建IM聊天消息通知
     * @param context 上下文
     * @param desc 消息内容
     * @param ext 扩展信息
     * @return 通知对象
     */
    fun buildChatNotification(
        context: Context,
        desc: String,
        ext: PushExtInfo
    ): Notification? {
        // Returns null without building anything when the online config turns IM off.
        if (!DataLoader.getOnlineInfo().showIM()) return null
        
        val name = ext.nick_name
        val openChatActivityIntent = Intent(context, ChatActivity::class.java)
        // NEW_TASK lets the intent start ChatActivity from a context that is not an activity, and
        // from_im_notify marks the launch as coming from a notification.
        openChatActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        openChatActivityIntent.putExtra("from_im_notify", true)
        openChatActivityIntent.putExtra("peer", ext.identifier)
        openChatActivityIntent.putExtra("name", name)
        openChatActivityIntent.putExtra("conversation_type", ext.conversation_type)
        
        // The request code is the id this notification will be posted under, so each chat
        // notification keeps its own PendingIntent and extras.
        return showNotification(
            context = context,
            channelId = IM_CHANNEL_ID,
            channelName = "im通信",
            contentTitle = "示例应用",
            contentText = desc,
            intent = PendingIntent.getActivity(
                context,
                notificationId,
                openChatActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            ),
            notifyNow = true
        )
    }
    
    /**
     * 构建友盟推送通知
     * @param context 上下文
     * @param uMessage 友盟消息对象
     */
    fun buildUmengNotification(context: Context, uMessage: UMessage): Notification? {
        // A null title or text falls back to the app name string. With no content intent and
        // notifyNow false, the notification is only built and returned for the caller to post, and
        // notificationId is not advanced.
        return showNotification(
            context = context,
            channelId = UMENG_CHANNEL_ID,
            channelName = "Umeng消息",
            contentTitle = uMessage.title ?: "示例应用",
            contentText = uMessage.text ?: "示例应用",
            intent = null,
            notifyNow = false
        )
    }
    
    /**
     * 显示通用通知
     * @param context 上下文
     * @param channelId 渠道ID
     * @param channelName 渠道名称
     * @param contentTitle 通知标题
     * @param contentText 通知内容
     * @param intent PendingIntent
     * @param notifyNow 是否立即发送通知
     */
    fun showNotification(
        context: Context,
        channelId: String,
        channelName: String,
        contentTitle: String,
        contentText: String,
        intent: PendingIntent?,
        notifyNow: Boolean
    ): Notification? {
        // Returns null when isNotificationEnabled reports notifications as blocked or lowered, so
        // callers must handle a null result.
        if (!isNotificationEnabled(context)) {
            return null // 直接不显示消息
        }
        
        val notifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = createBuilder(context, notifyManager, channelId, channelName)
        
        val notice = notificationBuilder
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setChannelId(channelId)
            .setSmallIcon(R.drawable.ic_notify_icon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_1
                )
            )
        
        // Without an intent, tapping the notification opens nothing.
        intent?.let { notice.setContentIntent(it) }
        
        notice.setBadgeIconType(  //桌面角标
            NotificationCompat.BADGE_ICON_SMALL
        ).setPriority(
            NotificationCompat.PRIORITY_DEFAULT
        ).setCategory( //分组
            NotificationCompat.CATEGORY_REMINDER
        ).setDefaults(  //声音震动开启
            NotificationCompat.DEFAULT_ALL
        ).setColorized(true)
        
        val notification = notice.build()
        
        if (notifyNow) {
            // The current counter value is used as the id before it is incremented, matching the
            // request code buildChatNotification read just before this call.
            notifyManager.notify(notificationId++, notification)
        }
        
        // The built notification is returned whether or not it was posted here.
        return notification
    }
}
