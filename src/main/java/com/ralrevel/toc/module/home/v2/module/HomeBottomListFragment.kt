/*
 * Hosts the home page's bottom list section: four tabs whose content fragments a
 * TabFragmentSwitcher subclass swaps into one container. Two TabLayouts carry the same tabs and
 * the same listener: the one in this fragment's layout, and subTabLayout, which is inflated
 * without a parent and exposed through getSubTabLayout. switchTab keeps both in step, saves the
 * chosen tab key to preferences and keeps one scroll offset per tab. showHomeInfo must run before
 * any tab exists: it rebuilds the tabs, creates the adapter, reopens the saved tab, forwards the
 * info to child callbacks and sizes the content area.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.extensions.PrefUtil
import app.extensions.hide

import app.extensions.show

import analytics.Track
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.TabSelectionCallbacks
import com.ralrevel.toc.component.onTabSelectedListener
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.TabFragmentSwitcher
import com.ralrevel.toc.module.home.v2.findHomeV2ScrollView
import com.ralrevel.toc.module.home.v2.getHomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.tabOnTop
import com.ralrevel.toc.module.home.v2.refreshTabFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarFriendFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarListFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeNewCarListFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeVideoListFragment
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.dip

// 二手车 等的列表
class HomeBottomListFragment : BaseFragment(), HomeV2ChildCallback {

    /**
     * Inflated in onFirstViewCreated and kept hidden until showHomeInfo shows it.
     */
    private var subTabLayout: TabLayout? = null

    /**
     * Holds the last appCheck value from showHomeInfo. While it is true, the section stays hidden
     * and onRetry does not forward retries to the child callbacks.
     */
    private var appChecked = false

    /**
     * Each pair is the title and subtitle of one tab. The order must match HomeTabPagerAdapter's
     * mapping (0 car_list, 1 car_video, 2 new_car, 3 car_friend) and the size of scrollPositions.
     */
    private val tabs: ArrayList<Pair<String, String>> = arrayListOf(
            "二手车" to "高性价比",
            "视频看车" to "选车更直观",
            "新车" to "全网特价",
            "车友圈" to "车友热帖"
    )

    override fun onFirstViewCreated() {
        hide(view)

        subTabLayout = View.inflate(context, R.layout.layout_home_v2_bottom_list_tab, null) as TabLayout
        hide(subTabLayout)

        // both tab layouts share the same selection handling
        val tabListener: TabSelectionCallbacks.() -> Unit = {
            assignSelectedCallback { tab -> switchTab(tab?.position ?: 0) }
            assignReselectedCallback { tab -> refreshTabFragment(pagerAdapter, tab?.position ?: 0) }
        }
        // Listeners are attached before any tab exists. A null tab maps to position 0, and a
        // reselect passes the adapter and position to refreshTabFragment.
        requireView().findViewById<TabLayout>(R.id.tab_layout).onTabSelectedListener(tabListener)
        subTabLayout?.onTabSelectedListener(tabListener)
    }

    fun getTabLayout(): View? = view?.findViewById<TabLayout>(R.id.tab_layout)

    fun getSubTabLayout(): View? = subTabLayout


    override fun setLoading(loading: Boolean) {
        super<HomeV2ChildCallback>.setLoading(loading)
    }

    /**
     * The tab is added unselected (`false`), so building tabs does not select one; switchTab does
     * the selecting.
     */
    private fun addCustomTab(tabLayout: TabLayout?, kv: Pair<String, String>) {
        tabLayout?.apply {
            val tabs = newTab().setCustomView(R.layout.layout_home_v2_tab)
            addTab(tabs, false)
            tabs.customView!!.findViewById<TextView>(R.id.tv_tab).run {
                text = kv.first
            }
            tabs.customView!!.findViewById<TextView>(R.id.tv_sub_tab).run {
                text = kv.second
            }
        }
    }

    override fun onRetry() {
        if (appChecked) return
        getHomeV2ChildCallback().forEach { it.onRetry() }
    }

    override fun onRefresh() {
    }

    override fun createContentView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_home_bottom_list_layout, viewGroup, false)
    }

    override fun showBanner(bannerInfo: BannerInfo?) {
        super<HomeV2ChildCallback>.showBanner(bannerInfo)
    }

    /**
     * This listener runs once: it removes itself at the first global layout, then applies the
     * saved offset once the content may be tall enough.
     */
    private class ScrollRestoreListener(private val v: NestedScrollView, private val pos: Int) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            v.viewTreeObserver.removeOnGlobalLayoutListener(this)
            v.scrollY = pos
        }


    }

    /**
     * Adds a string key for each position, so the selected tab can be stored in preferences and
     * mapped back to a position.
     */
    private abstract class TabKeyPagerAdapter(fragmentManager: FragmentManager) : TabFragmentSwitcher(fragmentManager) {

        abstract fun getTabKey(position: Int): String

        abstract fun getPositionForKey(key: String?): Int

    }

    private class HomeTabPagerAdapter(fragmentManager: FragmentManager) : TabKeyPagerAdapter(fragmentManager) {

        /**
         * Positions are resolved through getPositionForKey, so the mapping lives in one place.
         * Position 0 and any unmatched position get HomeCarListFragment.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                getPositionForKey("car_video") -> HomeVideoListFragment()
                getPositionForKey("new_car") -> HomeNewCarListFragment()
                getPositionForKey("car_friend") -> HomeCarFriendFragment()
                else -> HomeCarListFragment()
            }
        }

        override val containerId: Int get() = com.caltevio.activity.R.id.fl_content

        override fun getTabKey(position: Int) = when (position) {
            1 -> "car_video"
            2 -> "new_car"
            3 -> "car_friend"
            else -> "car_list"
        }

        /**
         * A null or unknown key falls back to 0, the used-car list; for example, "new_car" gives
         * 2.
         */
        override fun getPositionForKey(key: String?): Int {
            if (key != null) {
                when (key) {
                    "car_video" -> return 1
                    "new_car" -> return 2
                    "car_friend" -> return 3
                }
            }
            return 0
        }

    }

    private var pagerAdapter: TabKeyPagerAdapter? = null

    private fun switchTab(position: Int) {
        // This returns before showHomeInfo has created an adapter, and for the current tab, so a
        // repeated selection of the same position does nothing.
        val adapter = pagerAdapter ?: return
        val curIndex = adapter.currentIndex
        if (curIndex == position) {
            return
        }

        val scrollView = findHomeV2ScrollView()
        // Offsets are saved and restored only when the home scroll view exists and tabOnTop() is
        // true. Otherwise the offset of the tab being left is reset to 0, so returning to it does
        // not scroll.
        val doScrollRestore = scrollView != null && tabOnTop()

        // remember the scroll offset of the tab being left
        if (curIndex in 0..scrollPositions.size) {
            if (doScrollRestore) {
                scrollPositions[curIndex] = scrollView!!.scrollY
            } else {
                scrollPositions[curIndex] = 0
            }
        }

        pagerAdapter?.selectTab(position)

        // Both layouts are set to the same position, so each shows the current tab.
        TabSelectHelper.selectTabPosition(requireView().findViewById<TabLayout>(R.id.tab_layout), position)
        subTabLayout?.let { TabSelectHelper.selectTabPosition(it, position) }


        val tabKey = pagerAdapter!!.getTabKey(position)
        // showHomeInfo reads this key back to reopen the same tab.
        PrefUtil.putString(context!!, "home_bottom_tab_name", tabKey)
        val name = when (tabKey) {
            "car_video" -> "视频看车"
            "new_car" -> "新车"
            "car_friend" -> "车友圈"
            else -> {
                "二手车"
            }
        }
        // The first switch after the fragment is created, normally the restore in showHomeInfo, is
        // not logged. Each later switch logs an event with the tab's display name.
        if (!this.firstTabSwitch) {
            Track().addParam("标签名称", name).logEvent("首页底部推荐标签切换")

        } else {
            firstTabSwitch = false
        }

        if (doScrollRestore) {
            val pos = scrollPositions[position]
            // A saved offset of 0 leaves the scroll untouched. An offset beyond the current range,
            // such as 2400 against a range of 1800, waits for the next layout.
            if (pos > 0) {
                if (pos > scrollView!!.computeVerticalScrollRange()) {
                    // content not laid out far enough yet, restore after the next layout
                    scrollView.viewTreeObserver.addOnGlobalLayoutListener(ScrollRestoreListener(scrollView, pos))
                } else {
                    scrollView.scrollY = pos
                }
            }
        }

    }

    private var firstTabSwitch = true

    /**
     * One saved scroll offset per tab position, indexed like tabs, all starting at 0.
     */
    private val scrollPositions = IntArray(4)


    override fun showCity(cityInfo: CityInfo) {
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        appChecked = homeInfo.appCheck
        // With appCheck set, the section is hidden and nothing below runs, so no tabs or adapter
        // are created.
        if (appChecked) {
            hide(view)
            return
        } else {
            show(view)
        }
        show(subTabLayout)

        // Tabs are cleared before re-adding, so repeated calls do not duplicate them.
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        subTabLayout?.removeAllTabs()
        tabs.forEach {
            addCustomTab(requireView().findViewById<TabLayout>(R.id.tab_layout), it)
            addCustomTab(subTabLayout, it)
        }

        // A new adapter is built on every call, and the previous one is reset before it is
        // replaced.
        val newPagerAdapter = HomeTabPagerAdapter(childFragmentManager)
        if (pagerAdapter != null && pagerAdapter != newPagerAdapter) {
            pagerAdapter?.reset()
        }

        this.pagerAdapter = newPagerAdapter

        val tabKey = PrefUtil.getString(context!!, "home_bottom_tab_name")

        // A missing or unknown saved key opens position 0.
        switchTab(pagerAdapter!!.getPositionForKey(tabKey))

        getHomeV2ChildCallback().forEach { it.showHomeInfo(homeInfo) }

        adjustContentHeight()

    }

    private fun adjustContentHeight() {
        // A non-zero minimum height marks the area as already sized, so the adjustment runs once
        // per view.
        if (requireView().findViewById<FrameLayout>(R.id.fl_content).minimumHeight > 0) return // adjusted
        // Posted so the scroll view and tab layout have measured heights. For example, a 1800 px
        // scroll view with a 120 px tab layout gives 1680 minus ctx.dip(15) as the list area's
        // minimum height, so the list fills the space below the tabs.
        requireView().findViewById<TabLayout>(R.id.tab_layout).post {
            val homeV2ScrollView = findHomeV2ScrollView()
            if (homeV2ScrollView != null) {
                // Falls back from activity to fragment context to the application context, so
                // dip() still has a Context to use.
                val ctx: Context = activity ?: context ?: Car300Application.getAppContext()
                val contentMinHeight = homeV2ScrollView.height - requireView().findViewById<TabLayout>(R.id.tab_layout).height - ctx.dip(15)
                requireView().findViewById<FrameLayout>(R.id.fl_content).minimumHeight = contentMinHeight
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
