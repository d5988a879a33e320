/*
 * Extension helpers that let a fragment nested at any depth find the enclosing HomeV2Fragment by
 * walking parentFragment. Once found, they can reach that fragment's NestedScrollView, ask whether
 * its top tab is shown at the current scroll offset, or check whether a RecyclerView holds real
 * data rows.
 */
package com.ralrevel.toc.module.home.v2

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.privetor.adapter.binder.ItemSource
import com.caltevio.activity.R

/**
 * Starts from this fragment itself; null when no ancestor is a HomeV2Fragment.
 */
fun Fragment.findHomeV2Fragment(): HomeV2Fragment? {
    // The walk starts from the receiver, so a HomeV2Fragment finds itself.
    var parent: Fragment? = this
    while (parent != null && parent !is HomeV2Fragment) {
        parent = parent.parentFragment
    }
    // The loop also stops when it runs out of parents, so the type is checked again here.
    return if (parent is HomeV2Fragment) parent else null
}

fun Fragment.findHomeV2ScrollView(): NestedScrollView? {
    var homeV2Fragment = findHomeV2Fragment()
    // Null when there is no HomeV2Fragment, when it has no view yet, or when no view has that id.
    return homeV2Fragment?.view?.findViewById<NestedScrollView>(R.id.scroll_view)
}


fun Fragment.tabOnTop(): Boolean {
    var homeV2Fragment = findHomeV2Fragment()
    if (homeV2Fragment != null) {
        // No view or scroll view counts as scroll offset 0.
        return homeV2Fragment.isTopTabShown(homeV2Fragment.view?.findViewById<NestedScrollView>(com.privetor.activity.R.id.scroll_view)?.scrollY
            ?: 0)
    } else {
        // Outside a HomeV2Fragment the top tab never counts as shown.
        return false
    }
}

/**
 * True when the list's adapter holds data rows; header and footer rows of the project adapters do
 * not count.
 */
fun RecyclerView.hasAdapterItems(): Boolean {
    val current = adapter ?: return false
    // For an ItemSource a null items list counts as empty; any other adapter goes by itemCount.
    return if (current is ItemSource<*>) current.items?.isNotEmpty() == true else current.itemCount > 0
}
