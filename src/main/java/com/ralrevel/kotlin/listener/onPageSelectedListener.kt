/*
 * Adapts a lambda to ViewPager's page-change listener: only onPageSelected forwards the position,
 * and the scroll callbacks do nothing unless a subclass overrides them.
 */
package com.ralrevel.kotlin.listener

import androidx.viewpager.widget.ViewPager

open class onPageSelectedListener constructor(selected: (Int) -> Unit) : ViewPager.OnPageChangeListener {

    val selectedCallback = selected

    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

    }

    override fun onPageSelected(position: Int) {
        selectedCallback.invoke(position)
    }
}
