/*
 * Shows a home-page banner carousel that stays hidden until home info arrives. When the view is
 * first created, the fragment hides itself and starts the banner with a holder built from the
 * first ad of the cached "firstPage" entry. showHomeInfo then shows or hides the fragment based on
 * the online switch and sets the banner height. showBanner reports an ad event and swaps in the
 * middle-banner list. Auto-play stops on onStop and when the fragment is hidden, and restarts on
 * onStart and when it is shown again.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.banner.ad.AdBannerHolder
import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import app.network.AdApiClient
import com.privetor.activity.R
import com.privetor.data.AdUsualInfo
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.AdHelper
import com.ralrevel.toc.helper.init
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.youth.banner.Banner

class HomeBannerFragment : BaseFragment(), HomeV2ChildCallback {

    /**
     * Holds the id of the first ad channel of the cached "firstPage" entry, set in loadBanner. It
     * stays null when that entry is missing or its channel list is empty, and showBanner then
     * skips the ad report.
     */
    private var currentAdId: String? = null

    override fun onFirstViewCreated() {
        hide(getView())
        loadBanner()
    }

    private fun loadBanner() {
        val cache = AdHelper.getAdCache()
        // The cast is `as AdUsualInfo?`, so a missing key yields null, but a value of another type
        // would throw here.
        val info = cache["firstPage"] as AdUsualInfo?
        if (info != null && info.channel?.size ?: 0 > 0) {
            val ad = info.channel[0]
            if (ad != null) {
                currentAdId = ad.id
            }
        }

        // The banner starts with the holder built from currentAdId and the default drawable,
        // before any list has come through showBanner.
        requireView().findViewById<Banner>(R.id.banner).init(AdBannerHolder(context!!, currentAdId, R.drawable.home_banner_normal)).start()
    }

    override fun showBanner(bannerInfo: BannerInfo?) {
        // The report is sent on every call while an ad id is set, even when the list below turns
        // out null or empty.
        if (currentAdId.isNotEmptyText()) AdApiClient.reportAdEvent(context, currentAdId, "1", "9", "firstPage")
        val list: List<BannerInfo.BannerBean>? = bannerInfo?.home_middle_banner
        // A null or empty list leaves whatever the banner already shows.
        if (list.isNullOrEmpty()) return
        requireView().findViewById<Banner>(R.id.banner).update(list)
    }

    override fun setLoading(loading: Boolean) {
        super<HomeV2ChildCallback>.setLoading(loading)
    }

    override fun onRetry() {
    }

    override fun onRefresh() {
    }

    override fun createContentView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_home_banner, viewGroup, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden)
            requireView().findViewById<Banner>(R.id.banner).stopAutoPlay()
        else requireView().findViewById<Banner>(R.id.banner).startAutoPlay()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<Banner>(R.id.banner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner>(R.id.banner).stopAutoPlay()
    }

    override fun showCity(cityInfo: CityInfo) {
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        if (!DataLoader.getOnlineInfo().showHomeA()) {
            hide(getView())
            return
        }

        // This is posted so the banner has a measured width when the height is computed.
        requireView().findViewById<Banner>(R.id.banner).post {
            // The banner keeps a 702:210 width-to-height ratio, using integer arithmetic before
            // the 0.5f is added. For example, a width of 1080 gives 226800 / 702 = 323, then
            // 323.5, stored as 323.
            val newHeight = (210 * requireView().findViewById<Banner>(R.id.banner).width / 702 + 0.5f).toInt()
            val params = requireView().findViewById<Banner>(R.id.banner).layoutParams
            params.height = newHeight
            requireView().findViewById<Banner>(R.id.banner).layoutParams = params
        }
        show(getView())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFirstVisible() {
    }
}
