/*
 * Hosts the home screen and drives its child modules. It loads home info and banners on first
 * visibility, on pull-to-refresh, on a network-recovery event and when the saved city name
 * changes, and passes each result out through getHomeV2ChildCallback(). Scroll, preference and
 * EventBus listeners are registered in onFirstViewCreated, and the last two are removed in
 * onDestroyView. It also moves the bottom list's sub tab view into fl_top_tab and shows that bar
 * once the scroll passes the list's tab layout.
 */
package com.ralrevel.toc.module.home.v2

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.SpUtils
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.ViewVisibilityHelper
import com.ralrevel.toc.module.home.v2.module.HomeBottomListFragment
import com.ralrevel.toc.module.home.v2.module.HomeVideoFragment

import app.net.config.ApiHost
import app.event.Event
import app.extensions.NumberUtils
import app.extensions.hide
import app.extensions.setVisible
import app.net.HttpClient

import kotlinx.android.synthetic.main.fragment_home_v2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @type 首页2.0,内部包含底部坐标列表、视频、推荐轮播图
 */
class HomeV2Fragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener, NestedScrollView.OnScrollChangeListener {
    /**
     * The bottom list's tab layout; its offset within scroll_view is the threshold for showing
     * fl_top_tab.
     */
    private var carListView: View? = null
    private var topTabView: View? = null
    /**
     * The video module's title view, used as the scroll target for SCROLL_HOME_MIDDLE_VIDEO.
     */
    private var videoView: View? = null
    /**
     * Set through setHomeListener and told about every visibility change in onHiddenChanged.
     */
    private var homeListener: OnTopStateListener? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_v2, container, false)
    }

    override fun onFirstVisible() {
        loadHomeInfo()
        loadBanners()
    }

    override fun onFirstViewCreated() {
        scroll_view.setOnScrollChangeListener(this)
        SpUtils.getDefaultPrefs(context).registerOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().register(this)
        // Child fragments are found by tag. If either is missing or of another type, its views
        // stay null, and the pinned tab or the video scrolling then does nothing.
        childFragmentManager.findFragmentByTag("home_car_list")?.let {
            if (it is HomeBottomListFragment) {
                topTabView = it.getSubTabLayout()
                // The sub tab view is moved into the pinned bar, which starts hidden below.
                fl_top_tab.addView(topTabView)
                carListView = it.getTabLayout()
            }
        }
        childFragmentManager.findFragmentByTag("home_video")?.let {
            if (it is HomeVideoFragment) {
                videoView = it.getTitleView()
            }
        }
        fl_top_tab.hide()
        swipe_layout.setColorSchemeResources(R.color.orange)
        swipe_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh reuses the first-load path, reloading both home info and banners.
                onFirstVisible()
            }
        })

    }

    fun setHomeListener(listener: OnTopStateListener) {
        this.homeListener = listener
    }

    /**首页是否出现了选项卡*/
    fun isTopTabShown(scrollToY: Int): Boolean {
        // True only when scrolled strictly past the tab layout's top: with an offset of 1200,
        // scrollY 1201 gives true and 1200 gives false. A null carListView gives false.
        return carListView?.let {
            scrollToY > ViewVisibilityHelper.getTopOffsetWithin(it, scroll_view)
        } ?: false
    }

    override fun onDestroyView() {
        // Undoes the preference and EventBus registrations made in onFirstViewCreated.
        SpUtils.getDefaultPrefs(context).unregisterOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventType: Event.EventType) {
        when (eventType) {
            Event.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT -> {
                loadHomeInfo()
                loadBanners()
                // Besides the reload, each child gets onRetry to recover its own content.
                dispatchRecover()
            }
            Event.EventType.SCROLL_HOME_MIDDLE_VIDEO -> {
                videoView?.apply {
                    // Places the video title 400 px below the top of the visible area: an offset
                    // of 2000 scrolls to 1600.
                    scroll_view.scrollTo(0, ViewVisibilityHelper.getTopOffsetWithin(this, scroll_view) - 400)
                }
            }
            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The listener and every child receive the hidden flag, so children get setLoading(true)
        // on hide and setLoading(false) on show.
        homeListener?.onTopStateChanged(hidden)
        for (callback in getHomeV2ChildCallback()) {
            callback.setLoading(hidden)
        }
    }

    private fun loadHomeInfo() {
        // Both the city ID and the province ID come from the city stored in dataLoader.
        val city = dataLoader.homeLeftTopCity
        HttpClient.with(this)
            .param("city", Data.getCityID(city).toString())
            .param("prov", Data.getProvId(city).toString())
            .url(ApiHost.getHost(ApiHost.API_HOST))
            .path("home/info")
            .get(object : HttpClient.MyHttpListener<JsonObjectInfo<HomeV2Info>>() {
                override fun onSuccess(t: JsonObjectInfo<HomeV2Info>) {
                    swipe_layout.isRefreshing = false
                    if (HttpClient.isSuccess(t)) {
                        val homeV2Info = t.data
                        // Stored in AppCheckManager before the children receive the info.
                        AppCheckManager.appCheckEnabled = homeV2Info.appCheck
                        dispatchHomeInfo(homeV2Info)
                    } else {
                        // A response that is not a success takes the failure path with a null
                        // message, so the spinner stops and children still get onRefresh.
                        onFailed(null)
                    }
                }

                override fun onFailed(msg: String?) {
                    // View work is skipped while the activity is finishing; a null activity does
                    // not match this check and continues.
                    if (activity?.isFinishing == true) {
                        return
                    }
                    swipe_layout.isRefreshing = false
                    showToast(msg)
                    dispatchRefresh()
                }
            })
    }

    private fun loadBanners() {
        val hashMap = HashMap<String, String>()
        // Both banner positions are requested in one call as a comma-separated value.
        hashMap["position"] = "home_top,home_middle_banner"
        val city = dataLoader.homeLeftTopCity
        hashMap["city"] = Data.getCityID(city).toString()
        hashMap["prov"] = Data.getProvId(city).toString()
        BannerLoader.loadBannersWithFallback(context!!, hashMap, { t ->
            dispatchBanner(t)
        }, {
            // On failure, null is dispatched, so children receive a showBanner call in both
            // outcomes.
            dispatchBanner(null)
        })
    }

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Without the sub tab view there is nothing to pin.
        if (topTabView == null) {
            return
        }
        fl_top_tab.setVisible(isTopTabShown(scrollY))
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
        when (key) {
            "HomeLeftTopCityName" -> {
                loadHomeInfo()
                loadBanners()
                // Only the city name key is handled. The city is rebuilt for the children: the
                // lookup's main part becomes the province ID and its attach part the city ID, both
                // parsed by NumberUtils, and the name falls back to 全国 when unset.
                val cityName = sp.getString(key, "全国")
                val cityInfo = CityInfo()
                cityInfo.cityName = cityName
                val cityAndProvId = Data.getCityAndProvId(cityName)
                cityInfo.provinceId = NumberUtils.parseInt(cityAndProvId.main)
                cityInfo.id = NumberUtils.parseInt(cityAndProvId.attach)
                cityInfo.provinceName = Data.getProvinceName(cityInfo.provinceId)
                dispatchCity(cityInfo)
            }
        }
    }

    private fun dispatchBanner(bannerInfo: BannerInfo?) {
        // Each dispatch method forwards one event to every callback returned by
        // getHomeV2ChildCallback().
        for (callback in getHomeV2ChildCallback()) {
            callback.showBanner(bannerInfo)
        }
    }

    private fun dispatchCity(cityInfo: CityInfo) {
        for (callback in getHomeV2ChildCallback()) {
            callback.showCity(cityInfo)
        }
    }

    private fun dispatchRefresh() {
        for (callback in getHomeV2ChildCallback()) {
            callback.onRefresh()
        }
    }

    private fun dispatchHomeInfo(homeInfo: HomeV2Info) {
        for (callback in getHomeV2ChildCallback()) {
            callback.showHomeInfo(homeInfo)
        }
    }

    private fun dispatchRecover() {
        for (callback in getHomeV2ChildCallback()) {
            callback.onRetry()
        }
    }
}
