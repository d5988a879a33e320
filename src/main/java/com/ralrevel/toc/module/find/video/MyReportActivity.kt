/*
 * Loads the report tags for the series id passed in the intent and turns them into tabs, one page
 * per tag, where each page is a MyReportListFragment filtered by that tag's orderType. initData
 * sets up the title and the tip text, and points the reload view at initListeners, which runs the
 * tag request. A successful reply fills tagInfos and then calls setupTabs. TagPagerAdapter reads
 * that same list for its count, titles and pages, so the list must be filled before the adapter is
 * attached. Any failed or non-success reply shows the bad_network view.
 */
package com.ralrevel.toc.module.find.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.network.ApiClient
import app.net.HttpClient

import app.extensions.hide

import app.extensions.show

import app.extensions.toast

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.ralrevel.toc.data.my_report.MyReportTagInfo
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_my_report.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class MyReportActivity : NewBaseActivity() {
    /**
     * Read once, on first use, from the "series_id" extra, and then shared by the tag request and
     * every page fragment.
     */
    private val seriesId by lazy { intent.getStringExtra("series_id") }
    private val tagInfos = ArrayList<MyReportTagInfo.TagInfo>()
    override fun getLayoutId() = R.layout.activity_my_report

    override fun initData() {
        setTitleBar("我的安途报告", R.drawable.left_arrow, 0)
        // A null videoSell, a null tip or an empty tip all hide tv_tip.
        val tips = DataLoader.getOnlineInfo().videoSell?.orderListTips
        if (tips.isNullOrEmpty()) {
            hide(tv_tip)
        } else {
            show(tv_tip)
            tv_tip.text = tips
        }
        // Retry loading the report tags
        reload.onClick { initListeners() }
    }


    override fun initListeners() {
        HttpClient.fromContext(this)
                .param("series_id", seriesId)
                .params(ApiClient.defaultParams())
                .url("video_car/report_tag_list")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<MyReportTagInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<MyReportTagInfo>?) {
                        // A non-success reply shows its message and the retry view, and leaves the
                        // tabs untouched.
                        if (!HttpClient.isSuccess(info)) {
                            toast(info?.msg)
                            show(bad_network)
                            return
                        }
                        hide(bad_network)
                        val list = info!!.data.list
                        // An empty list shows the no-data view with its text and builds no tabs.
                        if (list.isEmpty()) {
                            show(no_data)
                            tv_main.text = "没有匹配到相关的报告哦"
                            return
                        }
                        tagInfos.addAll(list)
                        setupTabs()
                    }

                    override fun onFailed(s: String?) {
                        show(bad_network)
                    }
                })

    }

    private fun setupTabs() {
        tab_layout.removeAllTabs()
        // A few tabs fill the width, otherwise they scroll
        if (tagInfos.size > 1 && tagInfos.size <= 3) {
            tab_layout.tabGravity = TabLayout.GRAVITY_FILL
            tab_layout.tabMode = TabLayout.MODE_FIXED
        } else {
            tab_layout.tabGravity = TabLayout.GRAVITY_CENTER
            tab_layout.tabMode = TabLayout.MODE_SCROLLABLE
        }
        view_pager.adapter = TagPagerAdapter(supportFragmentManager)
        // Keeps the other pages alive: with 4 tags the limit is 3, so every page stays retained.
        view_pager.offscreenPageLimit = tagInfos.size - 1
        // This runs after the adapter is set, so the tabs are built from getPageTitle.
        tab_layout.setupWithViewPager(view_pager)
    }


    private inner class TagPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return tagInfos.size
        }

        override fun getItem(position: Int): Fragment {
            // orderType may be null and is passed on as it is; the fragment reads a missing or
            // null type as "".
            val type = tagInfos[position]?.orderType
            return MyReportListFragment.newInstance(seriesId, type)
        }


        override fun getPageTitle(position: Int): CharSequence? {
            return (tagInfos[position])?.title
        }
    }


}
