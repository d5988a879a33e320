/*
 * Shows the signed-in user's one-to-one and system IM conversations as a list, and keeps that list
 * in step with IM events. initData registers the activity on EventBus and sets up an adapter that
 * starts empty. The list is filled each time the screen starts and when login, new-message or
 * revoke events arrive. Each row can be swiped open to delete its conversation, or tapped to open
 * ChatActivity for that peer. onDestroy unregisters from EventBus, which pairs with the
 * registration in initData.
 */
package com.ralrevel.toc.module.im

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics.Track
import app.extensions.choose

import app.extensions.loadCircle

import app.extensions.toast

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.SwipeHelper
import com.privetor.util.AppUtils
import com.branerio.imui.ui.singleClick
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.ext.message.TIMManagerExt
import kotlinx.android.synthetic.main.activity_session.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Lists the user's C2C and system IM conversations.
 */
class SessionActivity : NewBaseActivity() {

    override fun getLayoutId() = R.layout.activity_session



    override fun initData() {
        // The isRegistered check stops a second register call, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        setTitleBar("我的聊天", R.drawable.left_arrow, 0)
        // Rows are drawn by bindViewData. The starting list is empty; loadSessions puts in the
        // real sessions. Pull-to-refresh and load-more stay off.
        refresh_layout.setAdapter(
            GenericListAdapter<IMSession>(this)
                .setLayoutId(R.layout.item_im_session)
                .setItemBinder(::bindViewData)
        )
            .setEmptyText("暂无记录")
            .setEmptyImage(R.drawable.message_default)
            .setSwipeEnabled(false)
            .setLoadMoreEnabled(false)
            .onLoadSuccess(emptyList<IMSession>() as List<IMSession>?)
    }

    fun bindViewData(holder: HolderHelper, item: IMSession) {
        holder.getView<ImageView>(R.id.iv_head).apply {
            loadCircle(
                item.headUrl,
                R.drawable.im_header_back
            )
        }
        holder.setText(R.id.tv_name, item.groupName)
        holder.setText(R.id.tv_msg, item.lastText)
        holder.setText(R.id.tv_time, AppUtils.formatTimestamp(item.time))
        // The badge is capped: 150 unread shows "99+", 5 shows "5", and 0 hides the badge.
        if (item.unreadCount > 0) {
            holder.setText(
                R.id.tv_msg_num,
                choose(item.unreadCount > 99, "99+", item.unreadCount.toString())
            )
            holder.getView<TextView>(R.id.tv_msg_num).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.tv_msg_num).visibility = View.GONE
        }
        // Swiping is turned on and a SwipeHelper is bound each time a row is bound, so the delete
        // button behind the row can be shown.
        val swipe = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipe.isSwipeEnabled = true
        SwipeHelper().bind(swipe)

        holder.getView<TextView>(R.id.tv_delete).onClick {
            removeSession(item, swipe)
        }

        // The chat opens only when the network is up. The peer and name extras tell ChatActivity
        // which conversation to show.
        holder.itemView.singleClick {
            if (AppUtils.isNetworkAvailable(this@SessionActivity)) {
                Track().addParam("来源", "聊天列表").logEvent("进入聊天对话")
                startActivity<ChatActivity>("peer" to item.peer, "name" to item.groupName)
            } else {
                showError("似乎已断开与互联网连接")
            }
        }
    }

    /**
     * Deletes the conversation in the IM layer, then closes the row and drops the item from the
     * adapter's list so the screen matches at once.
     */
    private fun removeSession(item: IMSession, swipelayout: SwipeLayout) {
        ImHelper.deleteConversation(item.peer)
        swipelayout.close()
        refresh_layout.list.remove(item)
        refresh_layout.getAdapter().notifyChanged()
    }

    /**
     * Runs on the main thread with priority 1, so EventBus sends it each IM event before
     * subscribers of lower priority.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun getIM(event: MessageGroup) {
        Log.d("im_help", event.type.name)
        when (event.type) {
            // An expired signature starts a new fetch. A failure shows its message as a toast, and
            // a success does nothing here.
            ImHelper.ImEventType.SIG_EXPIRE -> ImLogin.fetchUserSig(
                this,
                object : ImLogin.LoginCallback {
                    override fun onFailed(msg: String) {
                        toast(msg)
                    }

                    override fun success() {
                    }
                },
                this, "1"
            )
            ImHelper.ImEventType.CONNECTED -> {
                setTitleText("我的聊天")
            }
            ImHelper.ImEventType.DIS_CONNECTED -> {
                setTitleText("我的聊天（断开连接）")
            }
            // New messages, login and revoked messages all reload the full list instead of
            // changing single rows.
            ImHelper.ImEventType.ADD_NEW -> {
                loadSessions()
            }
            ImHelper.ImEventType.LOGIN -> {
                loadSessions()
            }
            ImHelper.ImEventType.OFF_LINE -> {
                ImLogin.showOtherDeviceDialog(this, this)
            }
            ImHelper.ImEventType.REVOKED -> {
                loadSessions()
            }
            else -> {}
        }
    }

    private fun setTitleText(title: String) {
        findViewById<TextView>(R.id.title).text = title
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Loading in onStart refreshes the list each time the screen becomes visible again, for
     * example after coming back from a chat.
     */
    override fun onStart() {
        super.onStart()
        loadSessions()
    }

    private fun loadSessions() {
        // When the user is not logged in, the list is cleared to its empty state and no
        // conversations are fetched.
        if (!ImLogin.isLoggedIn(this)) {
            refresh_layout.onLoadSuccess(emptyList<Any>())
            refresh_layout.setSwipeEnabled(false)
            return
        }
        // Only C2C and System conversations are kept; every other conversation type is dropped.
        val conversations = TIMManagerExt.getInstance().conversationList.filter {
            it.type == TIMConversationType.C2C || it.type == TIMConversationType.System
        }
        // The sessions built from the conversations are handed to the list, and pull-to-refresh is
        // switched off again after each load.
        ImHelper.loadChatSessions(
            conversations
        ) {
            refresh_layout.onLoadSuccess(it)
            refresh_layout.setSwipeEnabled(false)
        }
    }
}
