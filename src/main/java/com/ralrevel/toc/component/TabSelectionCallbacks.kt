/*
 * Forwards each TabLayout tab event's tab to the lambda assigned for that event, and ignores
 * events that have none. TabLayout.onTabSelectedListener runs the assign functions in its init
 * block before it registers the object.
 */
package com.ralrevel.toc.component

import com.google.android.material.tabs.TabLayout

class TabSelectionCallbacks : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    /**
     * Public, unlike the other two, so it can also be read or replaced directly;
     * assignSelectedCallback writes this same field.
     */
    var selectedCallback: ((tab: TabLayout.Tab?) -> Unit)? = null
    private var unselectedCallback: ((tab: TabLayout.Tab?) -> Unit)? = null
    private var reselectedCallback: ((tab: TabLayout.Tab?) -> Unit)? = null

    /**
     * Each assign call replaces the earlier lambda, so only one is kept per event.
     */
    fun assignSelectedCallback(onTabSelected: (tab: TabLayout.Tab?) -> Unit) {
        selectedCallback = onTabSelected
    }

    fun assignReselectedCallback(onTabReselected: (tab: TabLayout.Tab?) -> Unit) {
        reselectedCallback = onTabReselected
    }

    fun assignUnselectedCallback(onTabUnselected: (tab: TabLayout.Tab?) -> Unit) {
        unselectedCallback = onTabUnselected
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Call the callback with the tab parameter.
        selectedCallback?.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Call the callback with the tab parameter.
        unselectedCallback?.invoke(tab)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Call the callback with the tab parameter.
        reselectedCallback?.invoke(tab)
    }

}
