/*
 * Offers two navigation helpers. One switches a NaviActivity to the car list with the new-car flag
 * set and posts no refresh event. The other selects a TabLayout tab by position through
 * reflection.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import android.util.Log
import com.privetor.activity.NaviActivity
import com.privetor.fragment.NewCarFragment
import com.google.android.material.tabs.TabLayout

/**
 * 跳转到 CarFragment（车辆列表），对应 NaviActivity.showFragment("CarFragment")
 */
fun goToCarFragment(context: Context?) {
    if (context is NaviActivity) {
        NewCarFragment.shouldSelectUsedCar = false
        NewCarFragment.shouldSelectNewCar = true
        context.showFragment("CarFragment")
    }
}

object TabSelectHelper {

/**
 * 通过反射调用 TabLayout.selectTab(TabLayout.Tab)，已选中该位置时不处理
 */
fun selectTabPosition(tabLayout: TabLayout, position: Int) = with(tabLayout) {
    if (selectedTabPosition == position) {
        return@with
    }
    val tab = getTabAt(position)
    // A position outside the tab range yields null here, and the call is logged and ignored.
    if (tab == null) {
        Log.w("TabLayout", "setSelectTab: tab == null , position : $position")
        return@with
    }
    try {
        val method = TabLayout::class.java.getDeclaredMethod("selectTab", TabLayout.Tab::class.java)
        method.setAccessible(true)
        method.invoke(this, tab)
    } catch (e: Exception) {
        // Any reflection failure is printed and not rethrown, so callers see no error.
        e.printStackTrace()
    }
}
}
