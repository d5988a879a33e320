/*
 * Renders each banner item as a cropped image with a small ad label at the bottom end, and reports
 * exposure, impression and click events for beans that carry ads_info. The banner library calls
 * createImageView to build a view and displayImage to bind a BannerBean to it. A successful image
 * load triggers trackImpression, and a tap triggers onAdClicked. Exposure and impression reports
 * go out at most once per bean for the life of the holder, tracked in two lists, and only when
 * pageTag is non-null. Beans without ads_info navigate through the router instead.
 */
package app.banner.ad

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.network.AdApiClient
import app.route.Router
import app.route.goLoginCheckedWith
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.data.banner.BannerInfo
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.helper.ImageRequestBuilder
import com.ralrevel.toc.helper.createLoader
import com.youth.banner.loader.ImageLoaderInterface
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

open class AdBannerHolder(
    val context: Context,
    private val pageTag: String?,
    @DrawableRes val placeholderRes: Int = R.drawable.home_banner_default
) : ImageLoaderInterface<FrameLayout> {

    /**
     * Beans already reported as exposed. displayImage checks contains before reporting, so a bean
     * shown again by a looping banner is reported once per holder.
     */
    private val exposedBeans = mutableListOf<BannerInfo.BannerBean>()

    /**
     * Beans already reported as impressed, filled by trackImpression after a successful image
     * load, so each is reported once per holder.
     */
    private val impressedBeans = mutableListOf<BannerInfo.BannerBean>()

    override fun createImageView(context: Context?): FrameLayout {
        val layout = FrameLayout(context!!)
        val imageView = ImageView(context)
        val textView = TextView(context).apply {
            setTextColor(0xFFCCCCCC.toInt())
            includeFontPadding = false
            textSize = 10f
            setPadding(context.dip(8), context.dip(4), context.dip(8), context.dip(4))
            ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.home_banner_ad_tip_bg))
        }
        // Child order is relied on: displayImage reads index 0 as the ImageView and index 1 as the
        // label TextView.
        layout.addView(imageView)
        val params = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            rightMargin = context.dip(3)
            bottomMargin = rightMargin
        }
        layout.addView(textView, params)
        return layout
    }

    override fun displayImage(viewContext: Context?, path: Any?, layout: FrameLayout) {
        // Any path that is not a BannerBean, including null, leaves the view unbound.
        val bean = path as? BannerInfo.BannerBean ?: return
        val imageView = layout.getChildAt(0) as ImageView
        val textView = layout.getChildAt(1) as TextView
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The placeholder and error image both use placeholderRes, and only a successful load
        // counts as an impression.
        imageView.createLoader()
            .setErrorRes(placeholderRes)
            .setPlaceholderRes(placeholderRes)
            .setUrl(bean.image_url)
            .setLoadListener(object : ImageRequestBuilder.LoadListener {
                override fun onSuccess() {
                    trackImpression(bean)
                }

                override fun onError() {
                }
            })
            .load()

        // The listener is replaced on every bind, so a reused view always clicks through with the
        // bean it last displayed.
        layout.setOnClickListener {
            onAdClicked(bean, layout)
        }
        val adsInfo = bean.ads_info
        if (adsInfo == null) {
            textView.visibility = View.GONE
        } else {
            textView.text = "${adsInfo.ad_source_mark}|广告"
            textView.visibility = View.VISIBLE
            // Exposure is reported at bind time, before the image loads, while the impression
            // waits for onSuccess.
            if (pageTag != null && !exposedBeans.contains(bean)) {
                exposedBeans.add(bean)
                AdApiClient.reportAdEvent(context, pageTag, "2", "9", "firstPage")
            }
        }
    }

    open fun trackImpression(bean: BannerInfo.BannerBean) {
        val adsInfo = bean.ads_info ?: return
        if (pageTag != null && !impressedBeans.contains(bean)) {
            impressedBeans.add(bean)
            AdApiClient.reportAdEvent(context, pageTag, "3", "9", "firstPage")
            // Every impression URL is posted, but only the first one is passed to the monitor
            // together with the content id.
            if (adsInfo.impr_Url_List != null && adsInfo.impr_Url_List.isNotEmpty()) {
                adsInfo.impr_Url_List?.forEach {
                    AdHelper.postAdUrl(it)
                }
                AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_IMPR_URL, adsInfo.impr_Url_List[0], adsInfo.content_id.toString())
            }
        }
    }

    open fun onAdClicked(bean: BannerInfo.BannerBean, layout: FrameLayout) {
        var event: String? = null
        // The tracked event value is also passed to the login-checked navigation used for beans
        // without ads_info.
        bean.event?.takeIf { it.notNulll() }?.let {
            event = it.value
            EventTracker.trackSimpleEvent(it.name, it.key, event)
        }
        val adsInfo = bean.ads_info
        if (adsInfo == null) {
            // A plain banner needs a link, and need_login == 1 makes the navigation go through the
            // login check.
            if (!AppUtils.isNotEmpty(bean.link)) return
            Router.NavigatorInstance.withContext(context).toUrl(bean.link).goLoginCheckedWith(bean.need_login == 1, event)
            return
        } else {
            if (pageTag != null) {
                AdApiClient.reportAdEvent(context, pageTag, "4", "9", "firstPage")
            }
            var clickUrl: String? = ""
            if (adsInfo.click_Url_List != null && adsInfo.click_Url_List.isNotEmpty()) {
                adsInfo.click_Url_List.forEach {
                    AdHelper.postAdUrl(it)
                    // Each click URL is posted, but clickUrl is formatted once, from the first
                    // entry, using the touch-down and touch-up coordinates stored on NaviActivity;
                    // later entries keep that first result.
                    if (AppUtils.isNullOrEmpty(clickUrl)) {
                        clickUrl = adsInfo.getFormatClickUrl(
                            NaviActivity.downX.toString(),
                            NaviActivity.downY.toString(),
                            NaviActivity.upX.toString(),
                            NaviActivity.upY.toString(),
                            it
                        )
                    }
                }
                AdHelper.sendAdMonitor(AdApiClient.LINK_TYPE_CLICK_URL, clickUrl!!, adsInfo.content_id.toString())
            }
            // deep_link takes priority over landing_url; when both are empty, the click does
            // nothing beyond reporting.
            var url = adsInfo.deep_link
            if (AppUtils.isNullOrEmpty(url)) {
                url = adsInfo.landing_url
            }
            if (AppUtils.isNullOrEmpty(url)) return
            // Links starting with http or the webv scheme open in AdWebviewActivity, and anything
            // else is handed to the system as an ACTION_VIEW intent.
            if (url.startsWith("http") || url.startsWith("autoapp://open/webv/")) { // web
                context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", url))
            } else { // native
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK starts the handling app in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // When no app handles the deep link, landing_url is opened in the web view
                    // instead.
                    context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", adsInfo.landing_url))
                }
            }
        }
    }
}
