/*
 * Wraps the Tencent IM SDK for the app. init configures the SDK, the UI helper library, offline
 * push and per-user listeners, then starts an IM login when the app user is signed in but IM is
 * not. Connection, status, revoke and new-message callbacks become MessageGroup events on the
 * default EventBus. Conversation helpers read C2C conversations through TIMConversationExt and
 * summarise each last message with getMessageSummary. They then swap sender ids for nicknames once
 * profiles arrive asynchronously. The share builders all end in buildShareJson, which wraps a
 * ShareElem and a Platform in a share-type CustomElem serialized to JSON.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.widget.ImageView
import com.privetor.activity.ActivityCallback
import com.privetor.data.BaseModel
import com.privetor.data.CarBaseInfo
import com.privetor.data.message.MsgCategory
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.imgloader.ImageLoaderProvider
import com.privetor.imgloader.filter.Filter
import com.privetor.util.AppManager
import com.privetor.util.JsonUtil
import com.privetor.util.SpUtils
import com.privetor.util.AppUtils
import com.privetor.util.log.DebugLog
import com.ralrevel.toc.application.AppLifecycleObserver
import com.ralrevel.toc.helper.DeviceIdHelper
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.NotificationHelper
import com.ralrevel.toc.helper.CurrentUser
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.choose

import app.extensions.getString

import com.branerio.imlib.TIMMsgBuilder
import com.branerio.imlib.TIMViewFactory
import com.branerio.imlib.audio.TIMAudioRecorder
import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.Platform
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.DisplayListener
import com.branerio.imui.interfaces.ImImageDisplayer
import com.branerio.imui.model.PushExtInfo
import com.google.gson.JsonObject
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMOfflinePushListener
import com.tencent.imsdk.TIMOfflinePushNotification
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMFriend
import com.tencent.imsdk.friendship.TIMFriendResult
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMManagerExt
import com.tencent.imsdk.ext.message.TIMMessageLocator
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.text.MessageFormat
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * @desc IM 帮助类
 */
object ImHelper {
    /**
     * Holds the listener installed by registerMessageListener so that a later call can remove it
     * before adding a new one; it is null until the first registration.
     */
    private var messageListener: TIMMessageListener? = null

    /**
     * The only key in the key list of every MsgListInfo that buildMsgListInfo builds.
     */
    const val IM_MSG_KEY = "IM_MSG"
    /**
     * Log tag used by loadChatSessions and the new-message listener.
     */
    const val TAG = "im_help"

    // IM SDK AppID
    private const val TEST_SDK_APP_ID = 0
    private const val SDK_APP_ID = 0

    /**
     * SDK初始化
     */
    fun init(applicationContext: Context) {
        // SDK logging is on only when the channel is the test channel and the stored
        // isFormalServer flag is false. A missing flag defaults to true, so a fresh install on
        // that channel still logs nothing.
        val isLog = AppUtils.getChannel(applicationContext) == "fortest" && !SpUtils.getBoolean(applicationContext, "isFormalServer", true)
        val sdkAppId = choose(false, TEST_SDK_APP_ID, SDK_APP_ID)
        // The log level and the print switch both follow isLog, and SDK logs go to an imtest
        // folder inside the app cache directory.
        var config = TIMSdkConfig(sdkAppId)
                .enableLogPrint(isLog)
                .setLogLevel(choose(isLog, 3, 6))
                .enableLogPrint(isLog)
                .setLogPath(applicationContext.cacheDir.absolutePath + "/imtest/")
        // Initialises the SDK before IMHelp, the push settings and the user config are applied to
        // the same TIMManager instance.
        TIMManager.getInstance().init(applicationContext, config)
        // IMHelp gets the audio recorder, the message builder and the ImageDisplayer defined
        // below; the view factory is added after that init.
        IMHelp.init(applicationContext, TIMAudioRecorder(), TIMMsgBuilder(), ImageDisplayer())
        IMHelp.addImViewFactory(TIMViewFactory())

        // 消息离线推送设置
        val settings = TIMOfflinePushSettings()
        // Offline push is switched on and handled by OfflinePushHandler, which turns pushes whose
        // ext parses as PushExtInfo into chat notifications.
        settings.setEnabled(true)
        TIMManager.getInstance().setOfflinePushSettings(settings)
        TIMManager.getInstance().setOfflinePushListener(OfflinePushHandler(applicationContext))
        // 用户配置
        initUserConfig(applicationContext)

        // 已登录且IM未登录时登录IM
        if (LoginHelper.isLoggedIn() && !ImLogin.isLoggedIn(applicationContext))
            // The login is tried only when the app user is logged in and IM is not. The result
            // goes to IdentifyResultCallback, whose methods are empty, so success or failure here
            // shows nothing.
            ImLogin.fetchUserSig(applicationContext, IdentifyResultCallback(), from = "2")
    }

    /**
     * Builds the per-user SDK config with group tips, force-offline and sig-expiry handling,
     * connection state and refresh callbacks. It then wraps the config in TIMUserConfigMsgExt so
     * the revoke listener can be attached before handing it to TIMManager.
     */
    private fun initUserConfig(context: Context) {
        var config = TIMUserConfig()
                .setGroupEventListener(GroupTipsIgnoreListener)  // 设置群事件监听器
                .setUserStatusListener(UserStatusListener())     // 设置用户状态变更事件监听器
                .setConnectionListener(ConnectionListener())     // 设置网络连接状态变更事件监听器
                .setGroupEventListener(GroupTipsSilentListener)  // 设置群事件监听器
        config.setRefreshListener(RefreshListener())
        // 设置消息撤回回调
        TIMManager.getInstance().setUserConfig(TIMUserConfigMsgExt(config)
                .setMessageRevokedListener(RevokedMessageListener))
    }

    /**
     * Reports the black-list add result on screen through showError for both outcomes; on success
     * it first posts BlackListEvent(1) on the default EventBus.
     */
    class BlackListAddCallback(private val mView: ActivityCallback) : TIMValueCallBack<List<TIMFriendResult>> {
        override fun onError(i: Int, s: String?) {
            mView.showError("拉黑失败：$s")
        }

        override fun onSuccess(timFriendResults: List<TIMFriendResult>?) {
            EventBus.getDefault().post(BlackListEvent(1))
            mView.showError("已拉黑")
        }
    }

    /**
     * Same pattern for removal, posting BlackListEvent(2) on success.
     */
    class BlackListRemoveCallback(private val mView: ActivityCallback) : TIMValueCallBack<List<TIMFriendResult>> {
        override fun onError(i: Int, s: String?) {
            mView.showError("取消失败：$s")
        }

        override fun onSuccess(timFriendResults: List<TIMFriendResult>?) {
            EventBus.getDefault().post(BlackListEvent(2))
            mView.showError("已取消拉黑")
        }
    }

    /**
     * 添加好友到黑名单
     */
    fun addToBlackList(identify: String, mView: ActivityCallback) {
        // The SDK black-list API takes a list, so the single identify is wrapped in a one-element
        // list; removeFromBlackList does the same.
        val friendList = ArrayList<String>()
        friendList.add(identify)
        TIMFriendshipManager.getInstance().addBlackList(friendList, BlackListAddCallback(mView))
    }

    /**
     * 从黑名单删除好友
     */
    fun removeFromBlackList(identify: String, mView: ActivityCallback) {
        val friendList = ArrayList<String>()
        friendList.add(identify)
        TIMFriendshipManager.getInstance().deleteBlackList(friendList, BlackListRemoveCallback(mView))
    }

    /**
     * Passes -1 to function when the black list cannot be fetched. On success it keeps only
     * entries whose identifier equals identify, then passes choose's pick between 0 and 1
     * depending on whether that filtered list is null or empty.
     */
    class FriendCheckCallback(private val function: (Int) -> Unit, private val identify: String) : TIMValueCallBack<List<TIMFriend>> {

        override fun onError(code: Int, desc: String?) {
            function.invoke(-1)
        }

        override fun onSuccess(response: List<TIMFriend>?) {
            // A null response makes list null, which isNullOrEmpty treats the same as an empty
            // list.
            val list = response?.filter { it.identifier == identify }
            function.invoke(choose(list.isNullOrEmpty(), 0, 1))
        }
    }

    /**
     * 是否在黑名单中
     */
    fun checkInBlackList(identify: String, callback: (Int) -> Unit) {
        // Fetches the whole black list and searches it locally for identify.
        TIMFriendshipManager.getInstance().getBlackList(FriendCheckCallback(callback, identify))
    }

    /**
     * 删除会话
     */
    fun deleteConversation(peer: String) {
        // Only the C2C conversation type is targeted for this peer.
        TIMManagerExt.getInstance().deleteConversation(TIMConversationType.C2C, peer)
    }

    /**
     * 获取消息摘要信息
     */
    fun getMessageSummary(message: TIMMessage?): String {
        // Summarises only the first element of the message. A null message gives the default
        // placeholder, and a revoked message returns early before any element is read.
        var result = "暂无消息"
        if (null == message) return result
        if (message.status() == TIMMessageStatus.HasRevoked)  //消息撤回
            // Own messages read as revoked by you; others quote the sender id, e.g. sender u42
            // gives "\"u42\"撤回了一条消息". loadChatSessions can later replace that id with the
            // nickname.
            return "${if (message.isSelf) "你" else "\"${message.sender}\""}撤回了一条消息"
        if (message.elementCount > 0) {
            val element = message.getElement(0)
            when (element.type) {
                // Text messages use the raw text in full.
                TIMElemType.Text -> result = (element as TIMTextElem).text
                TIMElemType.Sound -> result = "[语音]"
                TIMElemType.Image -> result = "[图片]"
                TIMElemType.Video -> result = "[视频]"
                TIMElemType.Custom -> {
                    // The custom payload bytes are decoded as a string and parsed into a
                    // CustomElem. This branch returns directly instead of setting result.
                    val data = (element as TIMCustomElem).data
                    val customElem = CustomElem.create(String(data))
                    return when (customElem.type) {
                        // Revoke-type custom messages show the muted-after-report notice whoever
                        // sent them.
                        CustomType.revoke -> "因被用户举报，你已被禁言"
                        CustomType.share -> {
                            if (customElem.data !is ShareElem) {
                                "[自定义消息]"
                            } else {
                                // The label comes from type_desc, or the generic label when it is
                                // null, followed by the title or nothing. E.g. type_desc "小视频" and
                                // title "新车|X" give "[小视频]新车|X".
                                val shareElem = customElem.data as ShareElem
                                "[${customElem.type_desc
                                        ?: "自定义消息"}]${shareElem.msg.title ?: ""}"
                            }
                        }
                        else ->
                            "[自定义消息]"
                    }
                }
                else -> Unit
            }
        }
        // Element types not matched above keep the default placeholder.
        return result
    }

    /**
     * Suspends until the server returns the IM identify for from and id. It resumes with the
     * response data when the status check passes, and throws IOException on a failed request, a
     * bad status or a null body.
     */
    suspend fun getUserIdentify(mView: ActivityCallback, from: String, id: String): String? = suspendCancellableCoroutine { cont ->
        val mContext = mView.getHostActivity()
        // sn is a lowercase MD5 over the device id, from, id and the current user name plus a
        // fixed suffix; any change to field order or names changes sn.
        var sn = AppUtils.md5("device_id=${DeviceIdHelper.getDeviceId(mContext)}&from=${from}&id=${id}&tel=${CurrentUser.userName}SN_SALT_PLACEHOLDER").toLowerCase()
        // dismissDialog is posted to the main dispatcher, while the request setup below continues
        // on the calling thread.
        GlobalScope.launch(Dispatchers.Main) {
            mView.dismissDialog()
        }
        HttpClient.fromContext(mContext)
                .url("im/user_identify")
                .params(ApiClient.buildParams(ApiClient.DEFAULT))
                .param("from", from)
                .param("id", id)
                .param("sn", sn)
                .request(object : HttpClient.HttpCallback<JsonObject>() {

                    override fun onFailed(msg: String?) {
                        // Shows the error on screen before failing the continuation.
                        HttpClient.showErrorMessage(mView, msg)
                        cont.resumeWithException(IOException("getUserIdentify error"))
                    }

                    override fun onSuccess(json: JsonObject?) {
                        // Loading is hidden only on the success path; the failure path calls
                        // showErrorMessage alone.
                        mView.hideLoading()
                        json?.let {
                            BaseModel(it.toString()).also { m ->
                                if (m.trueStatus(mView.getHostActivity())) {
                                    // m.data becomes the return value; the declared String? type
                                    // allows it to be null.
                                    cont.resume(m.data)
                                } else {
                                    cont.resumeWithException(IOException("getUserIdentify status error"))
                                }
                            }
                        } ?: kotlin.run {
                            cont.resumeWithException(IOException("getUserIdentify json error"))
                            HttpClient.showError(mView)
                        }
                    }
                })
        // On cancellation, cancelByOwner is called with the host activity context, so cancellation
        // is scoped by that owner rather than by this single request.
        cont.invokeOnCancellation {
            HttpClient.cancelByOwner(mContext)
        }
    }

    /**
     * Login callback used by init; both outcomes are ignored.
     */
    class IdentifyResultCallback : ImLogin.LoginCallback {
        override fun success() {
        }

        override fun onFailed(msg: String) {
        }
    }

    /**
     * Adapts the SDK profile callback to a plain function: the profile list on success and null on
     * error. Callers therefore see an error and a null result the same way.
     */
    private class FriendProfilesCallback(
            private val function: ((List<TIMUserProfile>?) -> Unit)
    ) : TIMValueCallBack<List<TIMUserProfile>> {
        override fun onSuccess(response: List<TIMUserProfile>?) {
            function.invoke(response)
        }

        override fun onError(code: Int, desc: String?) {
            function.invoke(null)
        }
    }

    fun fetchUserProfiles(identifys: List<String>, callback: (List<TIMUserProfile>?) -> Unit) {
        // Profiles for all identifiers are requested in one call, with true passed straight to the
        // SDK.
        TIMFriendshipManager.getInstance().getUsersProfile(identifys, true, FriendProfilesCallback(callback))
    }

    /**
     * 构造聊天信息
     */
    fun buildMsgListInfo(context: Context, isFetchProfiles: Boolean = true): MsgCategory.MsgListInfo {
        // Without an IM login, an empty summary with zero unread is returned and the SDK is not
        // queried.
        if (!ImLogin.isLoggedIn(context))
            return MsgCategory.MsgListInfo(0, "聊天消息", "", "暂无消息", "", listOf(IM_MSG_KEY))
        var sumUnread = 0L//计算未读总数
        var lastMsg = "暂无消息"
        var lastTime = Date()
        var identify = ""

        // Only C2C conversations count; all other conversation types are dropped before summing.
        val conversationList = TIMManagerExt.getInstance().conversationList
        val conv = conversationList.filter { it.type == TIMConversationType.C2C }
        if (conv.isEmpty()) return MsgCategory.MsgListInfo(0, "聊天消息", "", "暂无消息", "", listOf(IM_MSG_KEY))

        // Unread counts are summed over every C2C conversation with a non-empty peer, e.g. 2, 0
        // and 5 give 7. The last message, time and sender come only from the first entry in the
        // SDK's list; if that entry has an empty peer or no last message, the defaults stay.
        conv.forEachIndexed { index, conversation ->
            if (null == conversation || conversation.peer.isEmpty()) return@forEachIndexed
            val tsExtConv = TIMConversationExt(conversation)
            if (index == 0 && null != tsExtConv.lastMsg) {
                lastMsg = getMessageSummary(tsExtConv.lastMsg)
                // SDK timestamps are in seconds; multiplying by 1000 gives the milliseconds Date
                // expects.
                lastTime = Date(tsExtConv.lastMsg.timestamp() * 1000)
                identify = tsExtConv.lastMsg.sender
            }
            sumUnread += tsExtConv.unreadMessageNum
        }
        // The summary is returned at once with raw ids; any nickname substitution happens later
        // and arrives as a posted event.
        val msgInfo = MsgCategory.MsgListInfo(sumUnread.toInt(), "聊天消息", "", lastMsg, AppUtils.formatTimestamp(lastTime.time), listOf(IM_MSG_KEY))
        if (isFetchProfiles && identify.length != 0) {
            // Each returned profile replaces its id in lastMsg with the nickname, or else prefixes
            // it, e.g. "hello" from Tom becomes "Tom:hello". The same msgInfo object is changed
            // and posted, so holders of the returned object also see the new text.
            fetchUserProfiles(arrayListOf(identify)) { users ->
                users?.forEach {
                    if (lastMsg.contains(it.identifier)) {
                        lastMsg = lastMsg.replace("${it.identifier}", it.nickName)
                    } else {
                        lastMsg = "${it.nickName}:$lastMsg"
                    }
                    msgInfo.lastMsg = lastMsg
                    EventBus.getDefault().post(msgInfo)
                }
            }
        }
        return msgInfo
    }

    /**
     * 加载聊天会话列表
     */
    fun loadChatSessions(sessions: List<TIMConversation>, callback: (List<ChatInfo>) -> Unit) {
        // Builds one ChatInfo per session with a non-empty peer, using the last message summary
        // and its time, or the placeholder and the current time when there is none.
        val list = mutableListOf<ChatInfo>()
        sessions.forEach {
            if (null == it || it.peer.isEmpty())
                return@forEach

            val tsExtConv = TIMConversationExt(it)
            var time = Date()
            val unReadNum = tsExtConv.unreadMessageNum
            val lastMsg = tsExtConv.lastMsg
            val content = if (null != lastMsg) {
                time = Date(lastMsg.timestamp() * 1000)
                getMessageSummary(lastMsg)
            } else {
                "暂无消息"
            }
            list.add(ChatInfo(it.peer, "", content, time, unReadNum))
        }
        // Logs the peer ids; the mapped list itself is discarded.
        list.map { it.id }.also { Log.i(TAG, "$it") }
        // Gathers profiles by identifier so each pass relabels chats from all profiles received so
        // far.
        val map = HashMap<String, TIMUserProfile?>()
        // callback is called only from inside the profile result. It runs once for each returned profile,
        // each time with the whole list relabelled from the profiles seen so far, or once with the
        // unlabelled list when no profiles are returned.
        fetchUserProfiles(list.map { it.id }) {
            if (it.isNullOrEmpty()) callback.invoke(list)
            it?.forEach { userProfile ->
                map[userProfile.identifier] = userProfile
                list.forEach { ch ->
                    val profile = map[ch.id]
                    // The name is the nickname, or the peer id when the nickname is null, or the
                    // fixed label when that result is empty.
                    val name = profile?.nickName ?: ch.id
                    ch.name = if (name.isNullOrEmpty()) "优卡用户" else name
                    ch.extra = profile?.faceUrl
                    val content = ch.content
                    // Content is rewritten only when it contains the id and the name differs from
                    // it, e.g. a revoke summary quoting u42 ends up quoting the nickname.
                    if (content.contains(ch.id) && ch.name != ch.id) {
                        ch.content = content.replace("${ch.id}", ch.name)
                    }
                }
                callback.invoke(list)
            }
        }
    }

    /**
     * 构造车源分享消息
     */
    fun buildCarShareMessage(mView: ActivityCallback, info: CarBaseInfo?, identify: String): String {
        // A null car shows an error and returns an empty string instead of JSON; the other share
        // builders follow the same rule.
        if (null == info) {
            mView.showError("车源信息为空")
            return ""
        }

        // E.g. a register date in May 2019, mileage 3 and city Hangzhou give the content
        // "2019-05上牌-3万公里-Hangzhou".
        val registerTime = AppUtils.formatDateWithPattern(AppUtils.parseDate(info.register_date), "yyyy-MM")
        val mileAge = info.mile_age
        val city = info.cityName
        val content = MessageFormat.format("{0}上牌-{1}万公里-{2}", registerTime, mileAge, city)
        // Uses the first picture, or a fixed default image when the list is null or empty.
        val picUrl = if (info.picUrls != null && info.picUrls.isNotEmpty()) info.picUrls[0] else "http://img.wxcha.com/file/201603/07/7ec4c7c1f7.jpg"
        val title = info.title
        val msg = ShareElem.Msg().apply {
            this.content = content
            this.module = "零售车源"
            this.pic_url = picUrl
            this.title = title
        }
        // Custom-scheme deep link to the car detail screen, carrying the car id.
        val jump_url = "youka://open/native/car_detail?carID=${info.id}"
        // Same constructor numbers as the other share builders; only the jump URL and msg differ.
        val elem = ShareElem(jump_url, 3, 0, msg)
        return buildShareJson(mView.getHostActivity(), identify, elem)
    }

    /**
     * 构造新车分享消息
     */
    fun buildNewCarShareMessage(mView: ActivityCallback, info: NewCarDetailInfo?, carId: String, identify: String): String {
        if (null == info) {
            mView.showError("车源信息为空")
            return ""
        }

        val price = info.price
        // E.g. price 12.5 gives "零售底价：12.5万". No picture is set for new-car shares.
        val content = "零售底价：${price}万"
        val title = info.model_name
        val msg = ShareElem.Msg().apply {
            this.content = content
            this.module = "底价新车"
            this.title = title
        }
        // carId comes from the caller rather than from info.
        val jump_url = "youka://open/native/newCarDetail?car_id=$carId"
        val elem = ShareElem(jump_url, 3, 0, msg)
        return buildShareJson(mView.getHostActivity(), identify, elem)
    }

    /**
     * 构造分享消息
     */
    fun buildShareMessageFromJson(view: ActivityCallback, json: String, identify: String): String {
        // Title, content, image and url are read from the JSON string by key. The module is fixed,
        // so every share built here gets the same label.
        val title = json.getString("title")
        val content = json.getString("content")
        val pic_url = json.getString("image")
        val jump_url = json.getString("url")
        val msg = ShareElem.Msg().apply {
            this.content = content
            this.module = "新车零售"
            this.pic_url = pic_url
            this.title = title
        }
        val elem = ShareElem(jump_url, 3, 0, msg)
        return buildShareJson(view.getHostActivity(), identify, elem)
    }

    /**
     *
     * 构造视频分享消息
     */
    fun buildVideoShareMessage(mView: ActivityCallback, bean: VideoListBean?, identify: String): String {
        // A null bean and a null videoInfo both stop with the same error and an empty result.
        if (null == bean) {
            mView.showError("视频信息为空")
            return ""
        }
        val videoBean = bean.videoInfo
        if (null == videoBean) {
            mView.showError("视频信息为空")
            return ""
        }
        // The district appears in parentheses only when present. E.g. price 12.8, city 杭州 and
        // district 西湖 give "12.8万  杭州(西湖)"; without a district the result is "12.8万  杭州".
        val cityName = if (videoBean.distName.isNullOrEmpty()) "" else "(${videoBean.distName})"
        val content = MessageFormat.format("{0}万  {1}", videoBean.price, "${videoBean.cityName}${cityName}")
        // carType "1" gives the new-car label; any other value, null included, gives the used-car
        // label.
        val title = (if ("1" == videoBean.carType) "新车" else "二手车") + "|${videoBean.modelName}"
        val msg = ShareElem.Msg().apply {
            this.content = content
            this.module = "小视频"
            this.pic_url = videoBean.picLink
            this.title = title
        }
        // The deep link carries the video uuid plus flags marking that it was opened from an IM
        // message.
        val jump_url = "youka://open/native/car_video_play?uuid=${bean.uuid}&fromMsg=true&isVideoSellCar=true&isImMsg=true"
        val elem = ShareElem(jump_url, 3, 0, msg)
        return buildShareJson(mView.getHostActivity(), identify, elem)
    }

    /**
     * 构造分享json
     */
    fun buildShareJson(context: Context, identify: String, elem: ShareElem): String {
        // The platform is built first, then the module is passed as the CustomElem description; a
        // null msg gives a null description.
        val p = buildPlatform(context, identify)
        val customElem = CustomElem(CustomType.share, p, elem, elem.msg?.module)
        return JsonUtil.toJson(customElem)
    }

    /**
     * 构造来及信息
     */
    fun buildPlatform(context: Context, identify: String): Platform {
        // Fills Platform with a fixed platform tag, the OS release, the app version, the device
        // model, the current IM identifier and the identify argument. The two trailing "0" values
        // are passed as given.
        val model = Build.MODEL
        val identifier = ImLogin.getIdentifier(context)
        val systemVersion = Build.VERSION.RELEASE
        val appVersion = AppUtils.getVersionNameSafe(context)
        return Platform("youka_c2c", systemVersion, appVersion, model, identifier, identify,
                "0", "0")
    }

    /**
     * Loads url into imageView through the app image loader and relays progress to listener. start
     * is called right after the load is queued, ready from the filter's accept and error from its
     * isEnabled; both filter methods return false.
     */
    class ImageDisplayer : ImImageDisplayer {
        override fun display(url: String, imageView: ImageView, listener: DisplayListener?) {
            ImageLoaderProvider.bitmapBuilder(imageView.getContext())
                    .load(url)
                    .listener(object : Filter<Bitmap>() {
                        override fun accept(t: Bitmap?): Boolean {
                            listener?.ready()
                            return false
                        }

                        override fun isEnabled(): Boolean {
                            listener?.error()
                            return false
                        }
                    })
                    .into(imageView)
            listener?.start()
        }
    }

    /**
     * Ignores pushes with no ext, blank content or an ext that does not parse into PushExtInfo;
     * otherwise it builds the chat notification from the content and the ext.
     */
    class OfflinePushHandler(private val context: Context) : TIMOfflinePushListener {
        override fun handleNotification(notification: TIMOfflinePushNotification) {
            Log.i("TIM", "im离线推送")
            // 假设消息的ext字段服务器下发的为一个jsonObject
            if (null != notification.ext) {
                if (notification.content.isNullOrBlank()) return
                val desc = notification.content
                // The ext bytes are decoded as a string and parsed as JSON; a failed cast ends
                // handling silently.
                val pushExt = JsonUtil.parseObject(String(notification.ext), PushExtInfo::class.java) as? PushExtInfo ?: return

                ImNotificationHelper.buildChatNotification(context, desc, pushExt)
            }
        }
    }

    class UserStatusListener : TIMUserStatusListener {
        /**
         * Logout callback for the forced-offline case; both results are ignored.
         */
        class ForceOfflineCallback : ImLogin.LogoutCallback {
            override fun onFailed(msg: String) {}
            override fun success() {}
        }

        /**
         * Logout is requested before OFF_LINE is posted.
         */
        override fun onForceOffline() {
            //被其他终端踢下线
            ImLogin.logout(ForceOfflineCallback())
            EventBus.getDefault().post(MessageGroup(ImEventType.OFF_LINE, null))
        }

        /**
         * Only SIG_EXPIRE is posted; this listener does no logout or re-login.
         */
        override fun onUserSigExpired() {
            EventBus.getDefault().post(MessageGroup(ImEventType.SIG_EXPIRE, null))
        }
    }

    /**
     * 消息新消息通知
     */
    @JvmStatic
    fun registerMessageListener(activity: Activity) {
        messageListener?.let { TIMManager.getInstance().removeMessageListener(it) }//移除原来注册的listener
        // Only the application context is captured, so the listener keeps no reference to the
        // activity passed in.
        val appContext = activity.applicationContext
        messageListener = object : TIMMessageListener {
            // Every non-empty batch is posted as ADD_NEW first. The logic after that only chooses
            // between a float view and a notification, and the method always returns false.
            override fun onNewMessages(list: MutableList<TIMMessage>?): Boolean {
                if (!list.isNullOrEmpty()) {
                    DebugLog.debug(TAG, "新消息${list.size}")
                    EventBus.getDefault().post(MessageGroup(ImEventType.ADD_NEW, list))
                    // Popups are suppressed when the app is in the foreground and either no
                    // activity is tracked or the top one is the session or chat screen. E.g. in
                    // the foreground on another screen a float view shows; in the background a
                    // notification shows.
                    val size = AppManager.getActivities().size
                    //当前app在前台时，没有页面 或者 在会话页面 或者聊天详情页面 则不弹悬浮窗
                    if (!AppLifecycleObserver.isInBackground() &&
                            (size <= 0 ||
                                    AppManager.getActivities()[size - 1].javaClass == SessionActivity::class.java
                                    || AppManager.getActivities()[size - 1].javaClass == ChatActivity::class.java)) {
                        return false
                    }
                    // Only the first message of the batch drives the popup. It must have elements
                    // and offline push settings whose ext parses as PushExtInfo.
                    if (list[0] != null && list[0].elementCount != 0L) {
                        if (list[0].offlinePushSettings != null) {
                            val desc = list[0].offlinePushSettings.descr
                            val pushExt = JsonUtil.parseObject(String(list[0].offlinePushSettings.ext), PushExtInfo::class.java) as? PushExtInfo ?: return false
                            if (!AppLifecycleObserver.isInBackground()) {//当前在前台时，显示悬浮窗
                                // size is at least 1 here, because the foreground case with no
                                // activities has already returned.
                                val topActivity = AppManager.getActivities()[size - 1]
                                ImNotificationHelper.showFloatView(topActivity, desc, pushExt)
                            } else {//当前在后台时，显示通知栏消息
                                // In the background the notification is built with the application
                                // context and shown through NotificationHelper.
                                val notification = ImNotificationHelper.buildChatNotification(appContext, desc, pushExt)
                                NotificationHelper.showUnreadNotification(appContext, notification)
                            }
                        }
                    }
                }
                return false
            }
        }
        // Added right after the old listener is removed, so repeated calls leave only this
        // listener attached.
        TIMManager.getInstance().addMessageListener(messageListener)
    }

    /**
     * IM 事件类型
     *
     * @SIG_EXPIRE userSig 已经过期
     * @LOGIN   登录
     * @OFF_LINE 离线
     * @REVOKED 消息被撤回
     * @ADD_NEW 新消息
     * @CONNECTED 已连接到IM
     * @DIS_CONNECTED 与IM断开连接
     */
    enum class ImEventType {
        /**
         * Kinds of MessageGroup events posted by the listeners in this object.
         */
        SIG_EXPIRE, LOGIN, OFF_LINE, REVOKED, ADD_NEW, CONNECTED, DIS_CONNECTED, UPDATE_UNREAD_COUNT
    }

    /**
     * Maps SDK connection changes to CONNECTED and DIS_CONNECTED events. The disconnect code and
     * description are not forwarded, and the Wi-Fi authentication callback does nothing.
     */
    class ConnectionListener : TIMConnListener {
        override fun onConnected() {
            EventBus.getDefault().post(MessageGroup(ImEventType.CONNECTED, null))//网络连接成功，发送该类型的消息
        }

        override fun onDisconnected(code: Int, desc: String?) {
            EventBus.getDefault().post(MessageGroup(ImEventType.DIS_CONNECTED, null))//网络连接断开
        }

        override fun onWifiNeedAuth(name: String?) {
        }
    }

    /**
     * Group tips events are received without any action; GroupTipsSilentListener below behaves the
     * same way.
     */
    object GroupTipsIgnoreListener : TIMGroupEventListener {
        override fun onGroupTipsEvent(elem: TIMGroupTipsElem) {
        }
    }

    object GroupTipsSilentListener : TIMGroupEventListener {
        override fun onGroupTipsEvent(elem: TIMGroupTipsElem) {
        }
    }

    object RevokedMessageListener : TIMMessageRevokedListener {
        override fun onMessageRevoked(locator: TIMMessageLocator) {
            // Posts REVOKED with an empty message list and sets the event's locator to the revoked
            // message's locator.
            EventBus.getDefault().post(MessageGroup(ImEventType.REVOKED, listOf()).apply { this.locator = locator })
        }
    }

    /**
     * Both refresh callbacks are accepted and ignored.
     */
    class RefreshListener : TIMRefreshListener {

        override fun onRefresh() {
        }

        override fun onRefreshConversation(t: MutableList<TIMConversation>?) {
        }
    }

}
