/*
 * Builds ShareCompute instances with per-medium duration thresholds. It wraps the caller's
 * callback in ShareResultReporter, which can send each outcome to EventTracker before forwarding
 * it. The two factories run the same steps. They differ only in the lifecycle owner handed to
 * ShareCompute and in whether the caller's callback may be null. The reported result code is 1 for
 * onSuccess, 3 for a DELAY completion and 2 for a NORMAL completion.
 */
package com.ralrevel.toc.helper.share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privetor.data.OnlineInfo
import com.privetor.util.EventTracker
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlin.jvm.JvmStatic

object ShareHelper {

    const val shareEventModelRecognition = "车型识别免单分享"
    const val shareEventFreeValuation = "免费估值强制分享"

    /**
     * Default thresholds in milliseconds, used when the ShareTime lookup yields null; for example,
     * time = null gives WEIXIN 2500 and WEIXIN_CIRCLE 1500.
     */
    const val defaultWxShareTime: Int = 2500
    const val defaultWxCircleShareTime: Int = 1500

    @JvmStatic
    fun createFragmentShare(
        context: Fragment,
        shareType: ShareCompute.ShareTrigger,
        time: OnlineInfo.ShareInfo.ShareTime?,
        isLogReportEnabled: Boolean,
        eventName: String,
        shareResultCallBack: ShareCompute.ShareResultCallback,
    ): ShareCompute {
        val wxShareTime = time?.wxShareTime ?: defaultWxShareTime
        val wxCircleShareTime = time?.wxCrircleShareTime ?: defaultWxCircleShareTime
        // Only the two WEIXIN media get entries, matching the media for which ShareCompute
        // registers its lifecycle observer.
        val timeMap: HashMap<SHARE_MEDIA, Int> = HashMap<SHARE_MEDIA, Int>().apply {
            this[SHARE_MEDIA.WEIXIN] = wxShareTime
            this[SHARE_MEDIA.WEIXIN_CIRCLE] = wxCircleShareTime
        }
        return ShareCompute(
            context,
            shareType,
            timeMap,
            ShareResultReporter(
                shareResultCallBack,
                shareType,
                isLogReportEnabled,
                eventName
            )
        )
    }

    /**
     * Same steps as createFragmentShare, but the caller's callback may be null, in which case only
     * the reporting takes place.
     */
    @JvmStatic
    fun createActivityShare(
        context: FragmentActivity,
        shareType: ShareCompute.ShareTrigger,
        time: OnlineInfo.ShareInfo.ShareTime?,
        isLogReportEnabled: Boolean,
        eventName: String,
        shareResultCallBack: ShareCompute.ShareResultCallback?,
    ): ShareCompute {
        val wxShareTime = time?.wxShareTime ?: defaultWxShareTime
        val wxCircleShareTime = time?.wxCrircleShareTime ?: defaultWxCircleShareTime
        val timeMap: HashMap<SHARE_MEDIA, Int> = HashMap<SHARE_MEDIA, Int>().apply {
            this[SHARE_MEDIA.WEIXIN] = wxShareTime
            this[SHARE_MEDIA.WEIXIN_CIRCLE] = wxCircleShareTime
        }
        return ShareCompute(
            context,
            shareType,
            timeMap,
            ShareResultReporter(
                shareResultCallBack,
                shareType,
                isLogReportEnabled,
                eventName
            )
        )
    }

    private fun reportShareToServer(
        isResume: Boolean,
        shareTime: Long,
        shareResult: Int,
        platform: SHARE_MEDIA,
        eventName: String,
    ) {
        EventTracker.getInstance().trackShareResult(
            isResume,
            shareTime,
            shareResult,
            platform,
            eventName
        )
    }

    private fun reportShareResult(
        time: Long, isResume: Boolean, isReachSpecifiedTimeCallback: Boolean,
        platform: SHARE_MEDIA,eventName: String,
    ) {
        // The flag is true for a DELAY completion and false for a NORMAL one.
        if (isReachSpecifiedTimeCallback) {
            reportShareToServer(isResume, time, 3,platform,eventName)
        } else {
            reportShareToServer(isResume, time, 2,platform,eventName)
        }
    }

    class ShareResultReporter(
        val shareResultCallBack: ShareCompute.ShareResultCallback?,
        val shareType: ShareCompute.ShareTrigger,
        val isLogReportEnabled: Boolean,
        val eventNum: String,
    ) : ShareCompute.ShareResultCallback {

        /**
         * Stays -1 until onStart and is set there independently of ShareCompute's own start time.
         */
        private var startTime = -1L

        override fun onSuccess(media: SHARE_MEDIA?) {
            if (isLogReportEnabled) {
                // Measured up to the moment of reporting, so in RESUME mode it includes the 500 ms
                // delay after resume instead of stopping at the resume time ShareCompute used for
                // its decision.
                val shareTime = System.currentTimeMillis() - startTime
                reportShareToServer(shareType == ShareCompute.ShareTrigger.RESUME, shareTime, 1,media!!,eventNum)
            }
            // The caller is notified after any reporting, whether or not reporting is enabled.
            shareResultCallBack?.onSuccess(media)
        }

        override fun onComplete(
            media: SHARE_MEDIA?,
            type: ShareCompute.CompletionType
        ) {
            if (isLogReportEnabled) {
                val shareTime = System.currentTimeMillis() - startTime
                reportShareResult(
                    shareTime, shareType == ShareCompute.ShareTrigger.RESUME,
                    type == ShareCompute.CompletionType.DELAY,media!!,eventNum
                )
            }
            shareResultCallBack?.onComplete(media,type)
        }

        override fun onStart(media: SHARE_MEDIA?) {
            startTime = System.currentTimeMillis()
            shareResultCallBack?.onStart(media)
        }

    }
}
