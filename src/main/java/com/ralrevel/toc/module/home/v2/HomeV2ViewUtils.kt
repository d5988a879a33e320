/*
 * Null-tolerant helpers for home tab content: one checks whether a list holds data, the other asks
 * a tab switcher's fragment to refresh itself.
 */
package com.ralrevel.toc.module.home.v2

import androidx.recyclerview.widget.RecyclerView
import com.privetor.adapter.binder.ItemSource

/**
 * ItemSource adapters are counted by their items list, others by itemCount; no view or adapter
 * gives false.
 */
fun hasAdapterItems(recyclerView: RecyclerView?): Boolean {
    val adapter = recyclerView?.adapter
    return if (adapter is ItemSource<*>) {
        (adapter.items?.size ?: 0) > 0
    } else {
        (adapter?.itemCount ?: 0) > 0
    }
}

fun refreshTabFragment(switcher: TabFragmentSwitcher?, tabIndex: Int) {
    // The switcher may be null, and then nothing is looked up.
    val fragment = switcher?.getFragment(tabIndex)
    // Does nothing when the tab's fragment was never created or is not Refreshable.
    if (fragment != null && fragment is Refreshable && !fragment.isDetached && fragment.isAdded) {
        // Only fragments that are attached and added are refreshed, so a detached tab is not
        // touched.
        fragment.refreshContent()
    }
}
