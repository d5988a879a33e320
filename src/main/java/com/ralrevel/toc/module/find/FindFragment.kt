/*
 * Hosts a pager with a car-friend page and a use-car page, plus a sign-in icon that opens the
 * points shop. When AppCheckManager.appCheckEnabled is set, the car-friend page, the icon and its
 * bubble are left out, so only the use-car page remains. onViewCreated builds the pager, links the
 * tabs and writes page changes into the shared currentTab. onResume and onVisible call selectTab
 * to move the pager back to that tab and post EventBus events. A points bubble is anchored under
 * the icon and is dismissed on hide, on destroy or when the icon is clicked.
 */
package com.ralrevel.toc.module.find

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.event.Event
import app.extensions.PrefUtil
import app.extensions.show

import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.tab.EmptyTabSelectedListener
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.module.home.v2.module.TabSelectHelper
import com.ralrevel.toc.module.integral.PointShopActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_find.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import java.util.Date

class FindFragment : BaseFragment() {
    /**
     * currentTab uses 1 for pager page 0 (car-friend) and 2 for page 1 (use-car). It lives in the
     * companion, so every instance shares it and it outlives a recreated fragment.
     */
    companion object {
        //当前选中的tab
        var currentTab = 1
    }

    /**
     * Non-null only while a bubble is shown; dismissPopup sets it back to null.
     */
    private var popupWindow: android.widget.PopupWindow? = null

    /**
     * Does nothing at all in app-check mode. needRecord is true only from the icon click, which
     * stores the current version code under "car_friend_last_version".
     */
    private fun dismissPopup(needRecord: Boolean) {
        if (AppCheckManager.appCheckEnabled) return
        popupWindow?.dismiss()
        if (needRecord) {
            context?.let {
                PrefUtil.putPref(
                    it,
                    "car_friend_last_version",
                    AppUtils.getVersionCode(it)
                )
            }
        }
        popupWindow = null
    }

    /**
     * Always clears any old bubble first, then shows a new one only while the fragment is visible,
     * not hidden and the shown flag is still unset.
     */
    private fun showPopup() {
        if (AppCheckManager.appCheckEnabled) return
        dismissPopup(false)
        if (isVisible && !isHidden) {
            //积分气泡只显示一次
            val isShown = AppPrefs.UserCenterPrefs.isJifenShown()
            if (!isShown) {
                // The flag is set before the popup is built, so the bubble is not offered again
                // even if showing it fails.
                AppPrefs.UserCenterPrefs.setJifenShown()
                iv_qiandao.show()
                val bubbleIv = ImageView(context)
                bubbleIv.setImageResource(R.drawable.pop_jifen_bubble_find)
                // The bubble is 116dp by 47dp and is not focusable. The dip size falls back from
                // activity to context to the application instance.
                popupWindow = android.widget.PopupWindow(
                    bubbleIv,
                    (activity ?: context ?: Car300Application.getInstance()).dip(116),
                    (activity ?: context ?: Car300Application.getInstance()).dip(47),
                    false
                )
                popupWindow?.animationStyle = R.style.pop_fade_in_out
                // Anchored below iv_qiandao, aligned to its end edge and shifted by 13dp and 3dp.
                PopupWindowCompat.showAsDropDown(
                    popupWindow!!,
                    iv_qiandao,
                    (activity ?: context ?: Car300Application.getInstance()).dip(13),
                    (activity ?: context ?: Car300Application.getInstance()).dip(3),
                    Gravity.END
                )
            }
        }
    }

    /**
     * Maps currentTab to a page index: 1 goes to page 0 and 2 goes to page 1, switching without
     * animation. For tab 2 the tracking event runs before the app-check return, so it is logged
     * even in app-check mode.
     */
    private fun selectTab() {
        when (currentTab) {
            1 -> {
                if (AppCheckManager.appCheckEnabled) return
                if (viewpager.currentItem != 0) viewpager.setCurrentItem(0, false)
                // The video-sell-car event is posted only while CarFriendFragment has it pending.
                // The banner refresh is posted on every call.
                if (CarFriendFragment.isPendingVideoSellCar) {
                    EventBus.getDefault().post(Event.EventType.SHOW_VIDEO_SELL_CAR)
                }
                EventBus.getDefault().post(Event.EventType.REFRESH_CAR_FRIEND_BANNER)
            }
            2 -> {
                EventTracker.trackSimpleEvent("进入发现服务页", "操作", "进入发现服务页")
                if (AppCheckManager.appCheckEnabled) return
                if (viewpager.currentItem != 1) viewpager.setCurrentItem(1, false)
            }
        }
    }

    override fun onVisible() {
        selectTab()
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(
            R.layout.fragment_find, container, false
        )
    }

    override fun onFirstVisible() {
    }

    /**
     * The bubble is dismissed before super runs, so no popup outlives the fragment.
     */
    override fun onDestroy() {
        dismissPopup(false)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            dismissPopup(false)
        } else {
            showPopup()
        }
    }

    override fun onResume() {
        super.onResume()
        // selectTab runs before showPopup, so the pager is on its tab when the bubble is anchored.
        selectTab()
        showPopup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()

        // With the car-friend page present, selectPos 1 opens the use-car tab first. In app-check
        // mode it stays 0, the only tab.
        var selectPos = 0
        if (!AppCheckManager.appCheckEnabled) {
            iv_qiandao.show()
            fragments.add(CarFriendFragment())
            titles.add("车友圈")
            selectPos = 1
        }
        fragments.add(UseCarFragment())
        titles.add("用车")

        viewpager.adapter = object :
            FragmentPagerAdapter(childFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            override fun getCount() = fragments.size

            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return fragments[position]
            }
        }

        tablayout
            .addOnTabSelectedListener(UseCarTabListener())
        tablayout
            .setupWithViewPager(viewpager)
        // currentTab changes only when the page really changes, so each tracking event fires once
        // per switch. VIDEO_SELL_CAR_VISIBLE is posted only while the guide status is 0 or less.
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        if (currentTab != 1) {
                            if (AppPrefs.getGuideMyVideoStatus() <= 0) {
                                EventBus.getDefault().post(Event.EventType.VIDEO_SELL_CAR_VISIBLE)
                            }
                            EventTracker.trackSimpleEvent("进入发现车友圈", "来源", "发现页tab切换")
                            currentTab = 1
                        }
                    }
                    1 -> {
                        if (currentTab != 2) {
                            EventTracker.trackSimpleEvent("进入发现用车页", "来源", "发现页顶部tab切换")
                            currentTab = 2
                        }
                    }
                }
            }
        })
        // While a video-sell-car is pending, the initial tab is not forced and the pager keeps its
        // current page.
        if (!CarFriendFragment.isPendingVideoSellCar)
            TabSelectHelper.selectTabPosition(tablayout, selectPos)
        iv_qiandao.setOnClickListener {
            dismissPopup(true)
            EventTracker.trackSimpleEvent("进入积分商城", "来源", "车友圈")
            // Stores the day of the month, formatted as "dd".
            PrefUtil.putStringPref(context!!, "intergral_red_hot_time", AppUtils.formatDateWithPattern(Date(), "dd"))
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), PointShopActivity::class.java, arrayOf())
        }
    }

    /**
     * On reselect, only the "用车" tab posts REFRESH_USE_CAR; any other tab text is ignored.
     */
    class UseCarTabListener : EmptyTabSelectedListener() {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            when (tab?.text) {
                "用车" -> {
                    EventBus.getDefault().post(Event.EventType.REFRESH_USE_CAR)
                }
            }
        }
    }
}
