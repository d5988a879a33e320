/*
 * Starts chats with the owner of a car, video or contact over a Tencent IM session, and sends an
 * opening set of messages at most once per 30 days for each target. Each public send* entry
 * launches a coroutine on the host activity's baseScope and waits on ImLogin. It then resolves the
 * peer identify through ImHelper, builds a custom card and/or a text with IMHelp's builder, and
 * asks checkSendAllowed whether a recent row exists in the im_send_his table. A true answer only
 * opens ChatActivity. A false one sends the messages in order through sendMessagesAwait, stores a
 * history row with saveSendHis and opens the chat.
 */
package com.ralrevel.toc.module.im

import android.content.ContentValues
import android.content.Context
import app.extensions.baseScope

import app.extensions.getString
import app.extensions.isEmptyText
import app.extensions.toast
import com.privetor.activity.ActivityCallback
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.data.im.IMSendHis
import com.branerio.imui.help.IMHelp
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

object ImMessageHelper {

    /**
     * Builds a custom card titled with the user's nickname and the model name, plus a text, and
     * keys the history by carId with type 4. Unlike the other senders, it opens the chat before
     * the history insert.
     */
    fun sendNewCarDetail(carId: String, info: NewCarDetailInfo, view: ActivityCallback) {
        val activity = view.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(view, "1")
            val userIdentifyStr = ImHelper.getUserIdentify(view, "4", carId)
            // A missing lookup result or missing identify field falls back to an empty identify,
            // which is still passed on to the conversation and the chat screen.
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""

            val icon = ImLogin.getNickName(activity)
            val title = "$icon：[底价新车] ${info.model_name}"

            val customJson = ImHelper.buildNewCarShareMessage(view, info, carId, ownerIdentify)
            val builder = IMHelp.getMsgBuildPolicy()
            val msg = builder.buildCustomMessage(customJson, title)
            val txt = builder.buildTextMessage("你好，我对你的这辆车感兴趣，方便聊聊吗？")
            val curIdentify = ImLogin.getIdentifier(activity)
            val his = IMSendHis(curIdentify, carId, 4)
            val isAllow = checkSendAllowed(activity, his)
            // If the scope was cancelled while the suspending steps above ran, stop here without
            // sending anything or opening the chat.
            if (!isActive) {
                return@launch
            }
            // checkSendAllowed returns true when a record younger than 30 days exists, so this
            // branch skips resending the opening messages.
            if (isAllow) {
                openChat(activity, ownerIdentify)
            } else {
                val msgs = arrayListOf(msg, txt)
                // Suspends until every message has been tried or sending has stopped, so the chat
                // opens only after the messages went out.
                sendMessagesAwait(view, ownerIdentify, msgs)

                openChat(activity, ownerIdentify)
                saveSendHis(activity, his)
            }
        }
    }

    /**
     * Sends a single text. The owner's user_id is read out of carId with the getString extension
     * and serves both for the identify lookup and as the history infoId with type 7, so a null
     * carId yields an empty key for both.
     */
    fun sendInquiry(carId: String?, mView: ActivityCallback) {
        val activity = mView.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(mView, "7")
            val ownerData = carId?.getString("user_id")
            val userIdentifyStr = ImHelper.getUserIdentify(mView, "7", ownerData ?: "")
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""
            val builder = IMHelp.getMsgBuildPolicy()
            val msg = builder.buildTextMessage("你好，我对你的车源感兴趣，方便聊聊吗？")
            val curIdentify = ImLogin.getIdentifier(activity)

            val his = IMSendHis(curIdentify, ownerData ?: "", 7)
            val isAllow = checkSendAllowed(activity, his)
            if (!isActive) {
                return@launch
            }
            if (isAllow) {
                openChat(activity, ownerIdentify)
            } else {
                val msgs = arrayListOf(msg)
                sendMessagesAwait(mView, ownerIdentify, msgs)
                saveSendHis(activity, his)
                openChat(activity, ownerIdentify)
            }
        }
    }

    /**
     * Opens ChatActivity with the peer identify under the "peer" extra, using Anko's startActivity
     * on any Context.
     */
    fun openChat(context: Context, identify: String) {
        context.startActivity<ChatActivity>(
                "peer" to identify
        )
    }

    /**
     * Only resolves the identify for id and opens the chat; no messages are sent and no history is
     * checked or written.
     */
    fun sendIdentify(id: String?, mView: ActivityCallback) {
        val activity = mView.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(mView, "6")
            val userIdentifyStr = ImHelper.getUserIdentify(mView, "6", id ?: "")
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""
            if (!isActive) {
                return@launch
            }
            openChat(activity, ownerIdentify)
        }
    }

    /**
     * info may be null; the lookup id and the history key then become empty strings, and the title
     * template prints null in place of the title.
     */
    fun sendRetail(info: CarBaseInfo?, mView: ActivityCallback) {
        val activity = mView.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(mView, "1")
            val userIdentifyStr = ImHelper.getUserIdentify(mView, "1", info?.id ?: "")
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""

            val icon = ImLogin.getNickName(activity)
            val title = "$icon：[零售车源] ${info?.title}"

            val customJson = ImHelper.buildCarShareMessage(mView, info, ownerIdentify)
            val builder = IMHelp.getMsgBuildPolicy()
            val msg = builder.buildCustomMessage(customJson, title)
            val txt = builder.buildTextMessage("你好，我对你这辆车感兴趣，方便聊聊吗？")
            val carId = info?.id ?: ""
            val curIdentify = ImLogin.getIdentifier(activity)
            val his = IMSendHis(curIdentify, carId, 0)
            val isAllow = checkSendAllowed(activity, his)
            if (!isActive) {
                return@launch
            }
            if (isAllow) {
                openChat(activity, ownerIdentify)
            } else {
                val msgs = arrayListOf(msg, txt)
                sendMessagesAwait(mView, ownerIdentify, msgs)

                saveSendHis(activity, his)
                openChat(activity, ownerIdentify)
            }
        }
    }

    /**
     * Keyed by the video's uuid with type 5, and the same uuid is given to the identify lookup.
     */
    fun sendVideo(bean: VideoListBean?, mView: ActivityCallback) {
        val activity = mView.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(mView, "5")
            val userIdentifyStr = ImHelper.getUserIdentify(mView, "5", bean?.uuid ?: "")
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""

            val icon = ImLogin.getNickName(activity)
            val title = "$icon：[小视频] ${bean?.videoInfo?.modelName}"

            val customJson = ImHelper.buildVideoShareMessage(mView, bean, ownerIdentify)
            val builder = IMHelp.getMsgBuildPolicy()
            val msg = builder.buildCustomMessage(customJson, title)
            val txt = builder.buildTextMessage("你好，我对你这辆车感兴趣，方便聊聊吗？")

            val curIdentify = ImLogin.getIdentifier(activity)
            val his = IMSendHis(curIdentify, bean?.uuid ?: "", 5)
            val isAllow = checkSendAllowed(activity, his)
            if (!isActive) {
                return@launch
            }
            if (isAllow) {
                openChat(activity, ownerIdentify)
            } else {

                val msgs = arrayListOf(msg, txt)
                sendMessagesAwait(mView, ownerIdentify, msgs)

                saveSendHis(activity, his)
                openChat(activity, ownerIdentify)
            }
        }
    }

    /**
     * jsonStr supplies tel, title and id through getString. tel drives the lookup with kind "3"
     * while login waits with "1". The history row uses id as infoId and tel as its fourth argument
     * with type 1, so this is the only sender here that passes that extra value into IMSendHis.
     */
    fun sendTelephone(jsonStr: String, view: ActivityCallback) {
        val activity = view.hostActivity
        activity.baseScope.launch {
            ImLogin.awaitLogin(view, "1")
            val id = jsonStr.getString("tel")
            val title = jsonStr.getString("title")
            val carId = jsonStr.getString("id") ?: ""
            val userIdentifyStr = ImHelper.getUserIdentify(view, "3", id ?: "")
            val ownerIdentify = userIdentifyStr?.getString("identify") ?: ""

            val icon = ImLogin.getNickName(activity)
            val stringBuilder = "$icon：[新车零售] $title"

            val customJson = ImHelper.buildShareMessageFromJson(view, jsonStr, ownerIdentify)
            val builder = IMHelp.getMsgBuildPolicy()
            val msg = builder.buildCustomMessage(customJson, stringBuilder)
            val txt = builder.buildTextMessage("你好，看到了你这个新车的报价，方便聊聊吗？")
            val curIdentify = ImLogin.getIdentifier(activity)
            val his = IMSendHis(curIdentify, carId, id, 1)
            val isAllow = checkSendAllowed(activity, his)
            if (!isActive) {
                return@launch
            }
            if (isAllow) {
                openChat(activity, ownerIdentify)
            } else {
                val msgs = arrayListOf(msg, txt)
                sendMessagesAwait(view, ownerIdentify, msgs)

                saveSendHis(activity, his)
                openChat(activity, ownerIdentify)
            }
        }
    }

    /**
     * Inserts one row with user, info, sub info and type on the IO dispatcher; no last_send_time
     * value is put here.
     */
    private suspend fun saveSendHis(context: Context, his: IMSendHis) = withContext(Dispatchers.IO) {
        val dataLoader = DataLoader.getInstance(context)
        val db = dataLoader.dbHelper.readableDatabase
        val cv = ContentValues()
        cv.put("common_id", his.userId)
        cv.put("info_id", his.infoId)
        cv.put("sub_info_id", his.subInfo)
        cv.put("type", his.type)
        db.insert("im_send_his", null, cv)
    }

    /**
     * 30 天内已有发送记录时返回 true；记录超过 30 天则刷新发送时间并返回 false
     */
    private suspend fun checkSendAllowed(context: Context, his: IMSendHis): Boolean = withContext(Dispatchers.IO) {
        // The whole check runs on Dispatchers.IO because it queries SQLite and may update it.
        val dataLoader = DataLoader.getInstance(context)
        val db = dataLoader.dbHelper.writableDatabase
        val condition: String
        val values: Array<String>
        // An empty sub info needs "is NULL" because "=?" never matches a NULL column in SQL;
        // selection args must be strings, so the type is passed through toString.
        if (his.subInfo.isEmptyText()) {
            condition = "info_id=? and common_id=? and type=? and sub_info_id is NULL"
            values = arrayOf(his.infoId, his.userId, his.type.toString())
        } else {
            condition = "info_id=? and common_id=? and type=? and sub_info_id=?"
            values = arrayOf(his.infoId, his.userId, his.type.toString(), his.subInfo!!)
        }

        // Only the first matching row is read; id and last_send_time are columns 0 and 1, in that
        // order.
        val cursor = db.query("im_send_his", arrayOf("id", "last_send_time"), condition, values, null, null, null)
        var isAllow = false
        if (cursor.moveToFirst()) {
            val id = cursor.getString(0)
            val lastSentTime = cursor.getLong(1)
            // last_send_time is compared in seconds, so the current time is milliseconds divided
            // by 1000.
            val nowTime = System.currentTimeMillis() / 1000
            // 30 days is 2,592,000 seconds. For example, a last time of 1,000,000 and a current
            // time of 3,600,000 gives 3,592,000 < 3,600,000, so the row is stale: its time is
            // refreshed and false is returned, letting the caller send again. With no matching
            // row, the result also stays false.
            if (lastSentTime + 30 * 24 * 3600 < nowTime) {
                val cv = ContentValues()
                cv.put("last_send_time", nowTime)
                db.update("im_send_his", cv, "id=?", arrayOf(id))
                isAllow = false
            } else {
                isAllow = true
            }
        }
        // Closing here releases the cursor on both the found and not-found paths before the result
        // is returned.
        cursor.close()
        return@withContext isAllow
    }

    /**
     * 发送消息
     * @param view 视图
     * @param senderIdentify 接收消息方id
     * @param msgs 消息（TIMMessage）
     * @param conversationType 会话类型 C2C 或 GROUP
     */
    suspend fun sendMessagesAwait(view: ActivityCallback,
                                  senderIdentify: String,
                                  msgs: List<Any>,
                                  conversationType: TIMConversationType = TIMConversationType.C2C) {
        // Bridges the callback API to a coroutine. The continuation resumes when onSendSuccess
        // runs, which happens either when the list is drained or when sending stops on error
        // 20012.
        return suspendCoroutine { cont ->
            sendMessages(view, senderIdentify, msgs, conversationType) {
                cont.resume(Unit)
            }
        }
    }

    /**
     * 发送消息
     * @param view 视图
     * @param senderIdentify 接收消息方id
     * @param msgs 消息（TIMMessage）
     * @param conversationType 会话类型 C2C 或 GROUP
     * @param onSendSuccess  发送完毕回调
     */
    fun sendMessages(view: ActivityCallback,
                     senderIdentify: String,
                     msgs: List<Any>,
                     conversationType: TIMConversationType = TIMConversationType.C2C,
                     onSendSuccess: (() -> Unit)?) {
        // The whole send, including the completion callback, runs only when hostActivity is
        // non-null.
        val acti = view.hostActivity
        acti?.let { activity ->
            ImLogin.ensureLogin(view, "1") {
                view.showToast("发送中...")
                // onComplete is the single exit: it runs the caller's callback and hides loading,
                // and both the empty-list and the stopping-error cases use it.
                val onComplete = {
                    onSendSuccess?.invoke()
                    view.hideLoading()
                }
                val conversation = TIMManager.getInstance().getConversation(
                        conversationType,
                        senderIdentify)
                // A mutable copy is drained from the front, so the caller's list is untouched and
                // messages go out one at a time in their original order.
                val messageList = msgs.toMutableList()

                fun send() {
                    if (messageList.isEmpty()) {
                        onComplete()
                        return
                    }
                    // Every element must be a TIMMessage; anything else makes this cast throw.
                    val msg = messageList.removeAt(0) as TIMMessage
                    conversation.sendMessage(msg, object : TIMValueCallBack<TIMMessage?> {
                        override fun onSuccess(timMessage: TIMMessage?) {
                            // The next message is sent only from the previous one's success
                            // callback, which keeps the order; with [card, text], the text follows
                            // the card.
                            send()
                        }

                        override fun onError(code: Int, desc: String?) {

                            /**
                             * 错误码 20012 时停止发送并提示已被禁言，其他错误跳过继续发送下一条
                             */
                            if (code != 20012) {
                                // Any other error skips just that message and continues with the
                                // rest of the list.
                                send()
                            } else {
                                onComplete()
                                activity.toast("因被用户举报，你已被禁言")
                            }
                        }
                    })
                }
                // Starts the chain; each recursive send call removes one message until the list is
                // empty.
                send()
            }
        }
    }
}
