/*
 * Shares content from a web page. parseParams copies the page's JSON request into shared companion
 * fields. onShareClicked then either shares a base64 image or shows a link share dialog. A lazily
 * built listener reports the outcome to a JavaScript callback named by the page and sends
 * analytics events. Because the fields are static, parseParams must run before a share starts, and
 * a later call overwrites a request still in progress.
 */
package com.ralrevel.toc.module.webview.bridge

import android.text.TextUtils
import analytics.Track
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.util.ImageUtil
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.module.webview.core.WebViewWrapper
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.umeng.socialize.bean.SHARE_MEDIA
import org.json.JSONObject

/**
 * 分享相关方法：分享、保存图片、统计上报等。
 */
class ShareBridge(
    private val activity: SimpleWebViewActivity,
    private val webView: WebViewWrapper?
) {
    companion object ShareParams {
        var url: String = ""
        var title: String = ""
        var imageUrl: String = ""
        var shareText: String = ""
        var image: String? = null
        var callback: String? = null
        var event: String? = null
        var key: String? = null
        var value: String? = null

        /**
         * optString returns an empty string for missing keys, so url, title, imageUrl, shareText
         * and callback are never null afterwards. image, event, key and value are reset to null
         * and set only when their key exists, so none of them carries over from an earlier
         * request.
         */
        fun parseParams(jsonObject: JSONObject) {
            url = jsonObject.optString("url")
            title = jsonObject.optString("title")
            imageUrl = jsonObject.optString("imgUrl")
            shareText = jsonObject.optString("shareText")
            callback = jsonObject.optString("callback")
            image = null
            event = null
            key = null
            value = null

            if (jsonObject.has("image")) {
                image = jsonObject.optString("image")
            }

            if (jsonObject.has("event")) {
                event = jsonObject.optString("event")
            }

            if (jsonObject.has("key")) {
                key = jsonObject.optString("key")
            }

            if (jsonObject.has("value")) {
                value = jsonObject.optString("value")
            }
        }
    }

    /**
     * Built on first use and reused for every later share by this instance.
     */
    private var shareHelper: ShareUtils.ToastShareListener? = null

    /**
     * The stored report source code picks the title. Any other code falls back to substrings of
     * the copied link, so a URL containing insuranceReport gets the second title. With no match
     * the title stays null and nothing is logged.
     */
    private fun trackShareSource(shareUrl: String) {
        var eventTitle: String? = null
        when (AppPrefs.reportSource) {
            1001 -> eventTitle = "维修保养报告页面"
            1002 -> eventTitle = "碰撞记录报告页面"
            1003 -> eventTitle = "综合车况报告页面"
            else -> when {
                shareUrl.contains("maintenanceReport") -> eventTitle = "维修保养报告页面"
                shareUrl.contains("insuranceReport") -> eventTitle = "碰撞记录报告页面"
                shareUrl.contains("comprehensiveReport") -> eventTitle = "综合车况报告页面"
            }
        }
        if (!TextUtils.isEmpty(eventTitle)) {
            Track()
                .addParam("来源", eventTitle)
                .logEvent("点击复制链接按钮")
        }
    }

    /**
     * The listener reads the companion fields when events fire, not when it is built, so a reused
     * listener still sees the latest parsed request.
     */
    private fun obtainShareHelper(): ShareUtils.ToastShareListener {
        if (shareHelper != null) return shareHelper!!
        return object : ShareUtils.ToastShareListener(activity) {
            override fun onCancel(platform: SHARE_MEDIA) {
                super.onCancel(platform)
                // Cancel, error and success each call the page function once, with false, false
                // and true respectively. Each then clears callback so the next share's outcome
                // can't reach a stale name.
                if (!AppUtils.isNullOrEmpty(callback)) {
                    getWebView()?.loadUrl("javascript:$callback(false)")
                }
                callback = null
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                super.onError(platform, t)
                if (!AppUtils.isNullOrEmpty(callback)) {
                    getWebView()?.loadUrl("javascript:$callback(false)")
                }
                callback = null
            }

            override fun onResult(platform: SHARE_MEDIA) {
                super.onResult(platform)
                if (!AppUtils.isNullOrEmpty(callback)) {
                    getWebView()?.loadUrl("javascript:$callback(true)")
                }
                callback = null
            }

            override fun onStart(share_media: SHARE_MEDIA) {
                super.onStart(share_media)
                // Custom tracking at share start is sent only when event, key and value were all
                // supplied.
                if (!AppUtils.isNullOrEmpty(event) && !AppUtils.isNullOrEmpty(key) && !AppUtils.isNullOrEmpty(
                        value
                    )
                ) {
                    EventTracker.trackSimpleEvent(event, key, value)
                }
            }

            /**
             * A copied link is tracked on its own and leaves callback untouched.
             */
            override fun onLinkCopied(shareUrl: String) {
                trackShareSource(shareUrl)
            }
        }.also { shareHelper = it }
    }

    fun share() {
        ShareUtils.showShareDialogWithLink(
            activity, url, title, imageUrl, shareText, obtainShareHelper()
        )
    }

    fun getWebView(): WebViewWrapper? = webView

    /**
     * A non-blank image takes priority: if both image and url are set, the image is shared and the
     * link dialog is skipped. If neither is set, nothing happens. The coupon event is logged
     * whichever branch runs.
     */
    fun onShareClicked() {
        if (AppUtils.isNotEmpty(url) && url.contains("coupon")) {
            EventTracker.getInstance().trackCouponShare("感恩回馈大礼包")
        }
        if (!AppUtils.isBlank(image)) {
            saveImage()
        } else if (!AppUtils.isBlank(url)) {
            share()
        }
    }

    /**
     * Storage permission is requested first, and only the granted path is handled here. On grant,
     * the base64 image is decoded and shared as a bitmap using the same listener, so the page's
     * callback still receives the outcome.
     */
    fun saveImage() {
        PermissionRequest.with(
            activity,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).request(object : GrantedListener {
            override fun onGranted() {
                ShareUtils.shareBitmap(
                    activity,
                    ImageUtil.decodeBase64(image),
                    obtainShareHelper()
                )
            }
        })
    }
}
