/*
 * Implements every tab selection callback as a no-op, so open subclasses can override only the
 * callbacks they need.
 */
package com.ralrevel.toc.component.tab

import com.google.android.material.tabs.TabLayout

open class EmptyTabSelectedListener:TabLayout.OnTabSelectedListener{
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
