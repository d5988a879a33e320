/*
 * Shows an auto-playing top banner on the home screen, only when showHomeA() is false. That is the
 * opposite condition to the sell-car block. On first view creation it takes a channel id from the
 * first channel of the cached "firstPage" ad entry and builds the banner holder with it.
 * showBanner reports an ad event for that channel, then replaces the banner items with home_top
 * when the list is non-empty. Autoplay starts in onStart and when the fragment is unhidden, and
 * stops in onStop and when it is hidden.
 */
package com.ralrevel.toc.module.home.v2.module.home_b

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.helper.init
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import app.banner.ad.AdBannerHolder
import app.network.AdApiClient
import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import kotlinx.android.synthetic.main.fragment_home_top_banner.*
import kotlin.math.roundToInt

class HomeTopBannerFragment : BaseFragment(), HomeV2ChildCallback {
    private var channelId: String? = null

    override fun onFirstViewCreated() {
        hide(view)
        val adUsualInfo = AdHelper.getAdCache()["firstPage"]
        if (adUsualInfo != null && !adUsualInfo.channel.isNullOrEmpty()) {
            // Only the first channel is used. If it or the cache entry is missing, channelId stays
            // null and no ad event is reported later.
            adUsualInfo.channel!![0]?.let { channelId = it.id }
        }
        // The non-null assertion on context requires the fragment to be attached when the view is
        // first created.
        banner.init(AdBannerHolder(context!!, channelId,R.drawable.home_banner_normal)).start()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_top_banner, container, false)

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) banner.stopAutoPlay()
        else banner.startAutoPlay()
    }

    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onFirstVisible() {
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    override fun showBanner(info: BannerInfo?) {
        if (isNotEmptyText(channelId)) {
            // The event is reported on every call, before the banner data is checked, so it is
            // sent even when nothing is shown.
            AdApiClient.reportAdEvent(context, channelId, "1", "9", "firstPage")
        }
        // Null info or an empty home_top keeps the current banner items unchanged.
        if (info?.home_top.isNullOrEmpty()) {
            return
        }
        banner.update(info!!.home_top)
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        if (DataLoader.getOnlineInfo().showHomeA()) {
            hide(view)
            return
        }else{
            show(view)
        }
        // Posting waits until the banner has been laid out, so its width is known. For example, a
        // width of 1080 gives 1080 × 240 / 750 = 345.6, which rounds to a height of 346.
        banner.post {
            banner?.layoutParams = banner?.layoutParams?.apply {
                height = (banner.width * 240f / 750f).roundToInt()
            }
        }

    }

    override fun showCity(cityInfo: CityInfo) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRetry() {
    }


    override fun onRefresh() {

    }

}
