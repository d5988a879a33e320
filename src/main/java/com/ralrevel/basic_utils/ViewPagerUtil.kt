package com.ralrevel.basic_utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager + FragmentPagerAdapter 中获取已显示 Fragment 的工具方法。
 *
 * ViewPager 默认为当前页创建 Fragment，但用户滑动到相邻页时，相邻页的 Fragment
 * 可能尚未实例化。此方法通过页码构造 FragmentPagerAdapter 默认 TAG，
 * 安全地返回已存在实例，不触发新建。
 */
fun <T : Fragment> ViewPager.findFragmentByTag(fragmentManager: FragmentManager, pageIndex: Int = currentItem): T? {
    // The tag is FragmentPagerAdapter's own naming (view id plus position). It matches only while
    // getItemId returns the position.
    if (adapter !is FragmentPagerAdapter) return null
    return fragmentManager.findFragmentByTag("android:switcher:$id:$pageIndex") as? T
}
