/*
 * Turns share SDK start and result callbacks, plus the host page's lifecycle, into a timed share
 * outcome. onStart records the start time and marks sharing. For the two WEIXIN media it also
 * registers a lifecycle observer, which queues a handler message 500 ms after each resume. In
 * RESUME mode that message decides the outcome from the resume time. In CALLBACK mode onResult
 * decides it, and the message is a fallback that reports DELAY. Each reported outcome is followed
 * by stopShare, which clears sharing, currentMedia, pending messages and the observer.
 */
package com.ralrevel.toc.helper.share

import android.os.Handler
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 兼容性分享事件运算类
 *
 * 提供多种可选的结果接收方式（见[ShareTrigger]），以及分享时长的运算。结果存在延时，不推荐用作实时性要求高的交互。
 */
class ShareCompute : UMShareListener {

    /**
     *  [ShareCompute.onResult]回调可能不触发，提供两种结果接收方式。
     *
     * 触发类型：
     *  - CALLBACK:
     *    收到[UMShareListener.onResult]时计算分享时长；
     *    若页面恢复后仍在分享状态，则延时以[CompletionType.DELAY]结束。
     *
     *  - RESUME：
     *    运用了系统返回事件[LifecycleEventObserver]，
     *    页面`onResume`后延时计算分享时长，算分享结束。
     */
    enum class ShareTrigger {
        RESUME,
        CALLBACK,
    }

    /**
     * Tells onComplete whether the share ended through the elapsed-time check (NORMAL) or through
     * the CALLBACK fallback after resume without onResult (DELAY).
     */
    enum class CompletionType{
        NORMAL,
        DELAY,
    }
    /**
     * 仅支持微信和朋友圈
     */
    private val supportedMedia: Array<SHARE_MEDIA> = arrayOf(
        SHARE_MEDIA.WEIXIN
        , SHARE_MEDIA.WEIXIN_CIRCLE
    )

    /**
     * Message what values are ShareTrigger ordinals, so one handler serves both modes and
     * removeMessages can cancel both kinds.
     */
    private val handler: Handler = ShareMessageHandler()

    private var sharing: Boolean = false
    private var startTime: Long = 0L
    private var currentMedia: SHARE_MEDIA? = null
    private lateinit var lifecycle: Lifecycle
    private lateinit var lifecycleObserver: ResumeLifecycleEventObserver

    private var shareType: ShareTrigger = ShareTrigger.CALLBACK
    /**
     * Minimum share duration in milliseconds per medium; a medium without an entry gets no result
     * from dispatchResult and stays in the sharing state.
     */
    private var shareTimeMap: HashMap<SHARE_MEDIA, Int> = HashMap<SHARE_MEDIA, Int>()

    private lateinit var callback: ShareResultCallback

    constructor(
        activity: FragmentActivity,
        shareType: ShareTrigger,
        shareTimeMap: HashMap<SHARE_MEDIA, Int>,
        result: ShareResultCallback,
    ) {
        lifecycle = activity.lifecycle
        this.shareType = shareType
        this.shareTimeMap = shareTimeMap
        this.callback = result
    }

    constructor(
        fragment: Fragment,
        shareType: ShareTrigger,
        shareTimeMap: HashMap<SHARE_MEDIA, Int>,
        result: ShareResultCallback,
    ) {
        lifecycle = fragment.lifecycle
        this.shareType = shareType
        this.shareTimeMap = shareTimeMap
        this.callback = result
    }

    private inner class ShareMessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg == null) {
                return
            }
            // 500 ms after resume onResult has still not arrived, because sharing is still true,
            // so the share is closed as DELAY without any time check.
            if (msg.what == ShareTrigger.CALLBACK.ordinal) {
                if (sharing) {
                    callback.onComplete(currentMedia,CompletionType.DELAY)
                    stopShare()
                }
            } else if (msg.what == ShareTrigger.RESUME.ordinal) {
                // obj holds the resume timestamp, so the duration runs to the moment the page came
                // back, not to when this delayed message is handled.
                val resultTime = msg.obj as Long
                dispatchResult(resultTime)
            }

        }
    }

    inner class ResumeLifecycleEventObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Leaving the foreground cancels any pending result. Adding this observer while the
            // page is resumed replays ON_RESUME at once, and the message queued then is dropped if
            // ON_PAUSE follows within 500 ms.
            if (Lifecycle.Event.ON_PAUSE == event) {
                removeMessages()
            }
            if (Lifecycle.Event.ON_RESUME == event) {
                if (!sharing) {
                    removeMessages()
                    return
                }
                if (shareType == ShareTrigger.RESUME) {
                    val message = Message.obtain()
                    message.what = ShareTrigger.RESUME.ordinal
                    message.obj = System.currentTimeMillis()
                    //延时 500ms 后再处理结果，记录的是页面恢复的时间
                    handler.sendMessageDelayed(message, 500)
                } else if (shareType == ShareTrigger.CALLBACK) {
                    handler.sendEmptyMessageDelayed(ShareTrigger.CALLBACK.ordinal, 500)
                }
            }
            // Unregisters itself so a destroyed page keeps neither this observer nor queued
            // messages.
            if (Lifecycle.Event.ON_DESTROY == event) {
                removeMessages()
                lifecycle.removeObserver(this)
            }
        }
    }

    private fun checkCallback() {
        if(shareType != ShareTrigger.CALLBACK) return
        if (!sharing) return
        dispatchResult(System.currentTimeMillis())
    }

    private fun removeMessages(){
        handler.removeMessages(ShareTrigger.RESUME.ordinal)
        handler.removeMessages(ShareTrigger.CALLBACK.ordinal)
    }

    private fun startShare(media: SHARE_MEDIA?) {
        startTime = System.currentTimeMillis()
        sharing = true
        currentMedia = media
        //目前仅支持微信平台的分享
        if (!supportedMedia.contains(media)) return
        // Other media keep sharing true without an observer, so in CALLBACK mode only onResult can
        // end them.
        lifecycleObserver = ResumeLifecycleEventObserver()
        lifecycle.addObserver(lifecycleObserver)
    }

    private fun dispatchResult(time: Long) {
            currentMedia?.also {
                shareTimeMap[it]?.also {
                    // Example: WEIXIN threshold 2500, start 10000, decision time 13000 gives 3000
                    // ≥ 2500, so onSuccess; decision time 11200 gives 1200, so onComplete NORMAL.
                    if (time - startTime >= it) {
                        //分享成功时间达到预期
                        callback.onSuccess(currentMedia)
                    } else {
                        callback.onComplete(currentMedia,CompletionType.NORMAL)
                    }
                    stopShare()
                }
            }
    }

    private fun stopShare() {
        sharing = false
        currentMedia = null
        removeMessages()
        // The observer is created only for supported media, so it may never have been initialized.
        if (::lifecycleObserver.isInitialized) {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }

    /**
     * [ShareTrigger.CALLBACK]模式下，收到回调即计算分享结果
     */
    override fun onResult(media: SHARE_MEDIA?) {
        // In RESUME mode this call does nothing, and the result comes only from the resume
        // message.
        checkCallback()
    }

    /**
     * 开始分享，记录开始时间
     */
    override fun onStart(media: SHARE_MEDIA?) {
        callback.onStart(media)
        startShare(media)
    }

    override fun onError(media: SHARE_MEDIA?, t: Throwable?) {
    }

    override fun onCancel(media: SHARE_MEDIA?) {
    }



    interface ShareResultCallback {
        /**
         * 区别于[ShareResultCallback.onComplete]，增加了对分享时间判断，只有达到了设置上的分享指定时间才会触发
         */
        fun onSuccess(media: SHARE_MEDIA?)

        /**
         * 分享结束回调
         */
        fun onComplete(media: SHARE_MEDIA?,type: CompletionType)

        /**
         * 开始分享
         */
        fun onStart(media: SHARE_MEDIA?)
    }

}
