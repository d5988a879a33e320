package com.ralrevel.toc.module.integral

import analytics.Track
import com.ralrevel.toc.component.tab.EmptyTabSelectedListener
import com.google.android.material.tabs.TabLayout

class PointShopActivity {
    class TabSelectedListener : EmptyTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab logs the text "null", because toString on a null value returns that
            // string.
            Track().addParam("标签类型", tab?.text.toString()).logEvent("积分商城列表切换")
        }
    }
}
