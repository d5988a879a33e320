/*
 * Top banner for the evaluation report page, hidden at construction unless the online config
 * enables it. After XML inflation, or on refresh(), it requests the quick-eval banner and, if the
 * response sets is_show to 1, shows a full-width image, adds a close button once the image loads
 * and opens the response link on click. bindAd renders an ad bean instead: it shows the icon,
 * title and description, reports impression and click events with a fixed page and position, and
 * formats click-monitor URLs from the touch coordinates that onTouchEvent records.
 */
package com.ralrevel.toc.module.assess.ad

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.data.AdUsualInfo
import com.privetor.data.DataLoader
import com.privetor.data.GetADResultBean
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject

import app.net.HttpClient
import app.network.ApiClient
import app.network.AdApiClient
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.loadImage

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class AssessTopAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set only in init and checked before both calls to loadEvalBanner.
     */
    private var showEvalAd = false
    /**
     * Inflated without a parent so bindAd can add it with explicit layout params; the same
     * instance is reused on each bind.
     */
    private val adView: View by lazy {
        View.inflate(context, R.layout.layout_quick_assess_top_ad, null)
    }

    /**
     * Shared by both banner paths. ImageView has no removeAllViews, so the click clears this
     * frame's children, including any banner.
     */
    private val closeView: ImageView by lazy {
        ImageView(context).apply {
            setImageResource(R.drawable.ic_assess_ad_close)
            layoutParams =
                LayoutParams(context.dip(18), context.dip(18)).apply {
                    gravity = Gravity.RIGHT
                }
            setOnClickListener {
                removeAllViews()
            }
        }
    }

    private val proImg by lazy {
        ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY
            // Full width, height taken from the image through adjustViewBounds.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Supplies track_id to every reportAdEvent call and is dereferenced with !!, so it must be set
     * before bindAd runs or its click fires.
     */
    private var adInfo: AdUsualInfo? = null


    /**
     * reportPage and adPosition are sent with every ad event report.
     */
    private val reportPage = "evalReportPage"
    private val adPosition = "6"

    /**
     * Runs once: without online info or with the flag off, the view is hidden and nothing loads.
     */
    init {
        val onlineInfo = DataLoader.getOnlineInfo()
        if (onlineInfo != null && onlineInfo.isShow_eval_result_ad) {
            showEvalAd = true
        } else {
            this.hide()
        }
    }

    /**
     * Only called for XML inflation, so a view built in code loads nothing until refresh().
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (showEvalAd) {
            loadEvalBanner()
        }

    }


    /**
     * View-local coordinates, passed as strings such as "12.5" into each click URL.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var upX: Float = 0f
    private var upY: Float = 0f
    private val logTag = ""

    // 记录按下和抬起的坐标，用于拼接点击监测链接
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            // A cancelled gesture also overwrites the up point. Returning super keeps normal click
            // handling, so performClick and the listener still run.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                upX = event.x
                upY = event.y
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        Log.i(logTag, "downX:$downX  downX:$downY  upX:$upX  upY:$upY")
        return super.performClick()
    }

    private fun bindAd(ad: GetADResultBean.ADBean) {
        // A non-empty deep_link wins over landing_url. If the chosen value is null, nothing is
        // bound or shown.
        val url = if (ad.deep_link.isEmptyText()) ad.landing_url else ad.deep_link
        url?.let { gotoUrl ->
            setOnClickListener {
                // 非网页链接先交给系统打开，打不开时改用落地页
                if (!gotoUrl.startsWith("http") && !gotoUrl.startsWith("che300://open/webv/")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl))
                        // Needed because the context need not be an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // The fallback opens landing_url, not the deep link that failed.
                        context.startActivity<AdWebviewActivity>("url" to ad.landing_url)
                        Log.i("WebView", e.message)
                    }
                } else {
                    context.startActivity<AdWebviewActivity>("url" to gotoUrl)
                }
                // A click reports event code "4", and binding reports "3".
                AdApiClient.reportAdEvent(context, adInfo!!.track_id, "4", adPosition, reportPage)
                if (!ad.click_Url_List.isNullOrEmpty()) {
                    ad.click_Url_List.forEach {
                        // Each click URL is filled with the four recorded coordinates before it is
                        // posted.
                        val urlChild = ad.getFormatClickUrl(downX.toString(), downY.toString(), upX.toString(), upY.toString(), it)
                        AdHelper.postAdUrl(urlChild)
                    }
                    AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_IMPR_URL, ad.click_Url_List[0], ad.content_id)
                }
            }
            // Clears any earlier banner. The close button is added last so the FrameLayout draws
            // it above the ad layout.
            removeAllViews()
            addView(adView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(closeView)

            // Works only after adView is added, since findViewById searches this frame's children.
            findViewById<ImageView>(R.id.iv_icon).loadImage(ad.image)
            AdApiClient.reportAdEvent(context, adInfo!!.track_id, "3", adPosition, reportPage)
            if (!ad.impr_Url_List.isNullOrEmpty()) {
                ad.impr_Url_List.forEach {
                    AdHelper.postAdUrl(it)
                }
                AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_IMPR_URL, ad.impr_Url_List[0], ad.content_id)
            }
            findViewById<TextView>(R.id.tv_title).text = ad.title
            findViewById<TextView>(R.id.tv_desc).text = ad.description
        }
    }

    private fun loadEvalBanner() {
        HttpClient.fromContext(context)
                .path("util/eval/getQuickEvalBanner")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .callback(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        result?.let {
                            // Any value other than 1, or a missing key, leaves the current
                            // children as they are.
                            if (JsonUtil.getInt(result.toString(), "is_show") == 1) {
                                val link = JsonUtil.getString(result.toString(), "link")
                                val imgUrl = JsonUtil.getString(result.toString(), "image_url")
                                removeAllViews()
                                // The image is added before it loads. The close button appears
                                // only on success, and an error clears the frame.
                                addView(proImg)
                                createLoader(proImg).setOnSuccess {
                                    addView(closeView)
                                }.setOnError { removeAllViews() }.load(imgUrl)
                                // Replaces any click listener set earlier, including one from
                                // bindAd.
                                setOnClickListener {
                                    EventTracker.trackSimpleEvent("查看下载专业版", "来源", "估值报告页顶部横幅")
                                    context.startActivity<SimpleWebViewActivity>("url" to link)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * 重新请求估值报告页横幅
     */
    fun refresh() {
        // Does nothing when the banner was disabled at construction.
        if (showEvalAd) {
            loadEvalBanner()
        }
    }

}
