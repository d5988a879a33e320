/*
 * Serves as the image loader for the discover page's small banner, building each slide as a frame
 * and binding an ad or operations bean to it. createImageView lays out a padded image plus a
 * bottom-end tip label, and displayImage finds those two children by index, loads the image and
 * wires clicks. Ad tracking uses the track id from the ad cache entry for this page, read once
 * when the holder is built. The shownAds and clickedAds lists remember which beans have been
 * reported, for as long as this holder lives.
 */
package com.ralrevel.toc.module.find

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import app.extensions.getColorCompat

import app.route.Router
import app.route.goLoginCheckedWith

import app.network.AdApiClient

import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.data.AdUsualInfo
import com.privetor.data.topic.TopicListBean
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.helper.createLoader

import com.youth.banner.loader.ImageLoaderInterface

import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip

/**
 * @function 发现页小banner广告
 */
open class AdBannerHolder(val context: Context) : ImageLoaderInterface<FrameLayout> {
    private val pageName = "discoverPage"
    /**
     * Looked up once at construction, so later changes to the ad cache do not reach this holder;
     * with no entry, trackId is null and every reportAdEvent call is skipped.
     */
    private val adInfo: AdUsualInfo? = AdHelper.getAdCache()[pageName]
    private val trackId: String? = adInfo?.track_id
    /**
     * Beans that have already sent event "2" from displayImage; matched through list contains, so
     * it goes by the bean's equals.
     */
    private val shownAds: MutableList<TopicListBean.AdsInfoBean> = arrayListOf()
    /**
     * Beans that have already sent event "3" from exposeAd after a successful image load, not
     * beans that were clicked.
     */
    private val clickedAds: MutableList<TopicListBean.AdsInfoBean> = arrayListOf()

    override fun createImageView(context: Context?): FrameLayout {
        val layout = FrameLayout(context!!)
        val imageView = ImageView(context)
        imageView.setPadding(context.dip(15), 0, context.dip(15), 0)
        val tipView = TextView(context).apply {
            setTextColor(getColorCompat(context, R.color.gray_e5e5e5))
            includeFontPadding = false
            textSize = 10f
            ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.topic_banner_ad_tip_bg))
        }
        layout.addView(imageView)
        val params = FrameLayout.LayoutParams(wrapContent, wrapContent)
        // The tip label sits in the bottom-end corner and is 15dp in from the right edge, matching
        // the image's side padding.
        params.gravity = Gravity.END or Gravity.BOTTOM
        params.rightMargin = context.dip(15)
        layout.addView(tipView, params)
        return layout
    }

    override fun displayImage(ctx: Context?, data: Any?, frame: FrameLayout) {
        // Anything that is not an ads bean leaves the frame untouched, including any earlier click
        // listener.
        val bean = data as? TopicListBean.AdsInfoBean ?: return
        // Relies on the child order built in createImageView: image at 0, tip at 1.
        val imageView = frame.getChildAt(0) as ImageView
        val tipView = frame.getChildAt(1) as TextView
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.createLoader()
                .placeholder(R.drawable.home_banner_default)
                .url(bean.image)
                .corner(2f)
                .setOnSuccess { exposeAd(bean) }
                .load()
        frame.setOnClickListener { handleClick(bean, frame) }
//        曝光，每个广告只上报一次
        if (!bean.isAd) {
            tipView.visibility = View.GONE
            return
        }
        tipView.text = bean.ad_source_mark + "|广告"
        tipView.visibility = View.VISIBLE
        if (trackId != null && !shownAds.contains(bean)) {
            shownAds.add(bean)
            AdApiClient.reportAdEvent(context, trackId, "2", "9", pageName)
        }
    }

    open fun exposeAd(bean: TopicListBean.AdsInfoBean) {
        if (trackId != null && !clickedAds.contains(bean)) {
            if (!bean.isAd) return
            clickedAds.add(bean)
            AdApiClient.reportAdEvent(context, trackId, "3", "9", pageName)
            bean.impr_url?.apply {
                // This return leaves exposeAd itself, not just the apply block, so an empty list
                // sends no monitor call, while the bean stays marked in clickedAds.
                if (size <= 0) return
                forEach { AdHelper.postAdUrl(it) }
                AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_IMPR_URL, this[0], bean.content_id.toString())
            }
        }
    }

    open fun handleClick(bean: TopicListBean.AdsInfoBean, frameLayout: FrameLayout) {
        // The event is tracked before the ad check, so operations slots and ads both log it, and
        // its value is passed on to the login-checked route.
        val eventValue = bean.event?.takeIf { it.notNulll() }?.apply {
            EventTracker.trackSimpleEvent(name, key, value)
        }?.value
        if (!bean.isAd) {//运营位，统一为活动页跳转逻辑
            if (AppUtils.isNotEmpty(bean.landing_url))
                goLoginCheckedWith(Router
                        .with(context).url(bean.landing_url), bean.needLogin == 1, eventValue)
            return
        }
        // Ad clicks are reported each time, with no de-duplication.
        if (trackId != null) AdApiClient.reportAdEvent(context, trackId, "4", "9", pageName)
        bean.click_url?.apply {
            if (size > 0) {
                var firstClick = ""
                // Every click URL is posted, and the first one that is not empty becomes the
                // monitor link; for example, ["", "a", "b"] gives "a".
                forEach {
                    AdHelper.postAdUrl(it)
                    if (AppUtils.isNullOrEmpty(firstClick)) firstClick = it
                }
                AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_CLICK_URL, firstClick, bean.content_id.toString())
            }
        }
        // deep_link wins over landing_url whenever it is not empty.
        var url = bean.deep_link
        if (AppUtils.isNullOrEmpty(url)) url = bean.landing_url
        if (AppUtils.isNullOrEmpty(url)) return
//        自定义url跳转逻辑
        url?.apply {
            // Web links and the custom webview scheme open in the in-app webview, with no new-task
            // flag.
            if (startsWith("http") || startsWith("che300://open/webv/")) {
                context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", url))
                return
            }
            try {
                val landing = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                landing.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(landing)
            } catch (e: ActivityNotFoundException) {
                // If no app can handle the URL, this falls back to the webview with landing_url,
                // even when the URL that failed was deep_link.
                context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", bean.landing_url))
            }
        }
    }
}
