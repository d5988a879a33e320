/*
 * Gathers the direct child fragments of an added fragment that implement HomeV2ChildCallback and
 * are attached, not hidden and already have a view; otherwise the list is empty.
 */
package com.ralrevel.toc.module.home.v2

import androidx.fragment.app.Fragment

fun Fragment.getHomeV2ChildCallback(): MutableList<HomeV2ChildCallback> {
    var listResult = mutableListOf<HomeV2ChildCallback>()
    if (!isAdded) {
        return listResult
    }
    for (fragment in this.childFragmentManager.fragments) {
        if (fragment is HomeV2ChildCallback && !fragment.isDetached && !fragment.isHidden && fragment.view != null) {
            listResult.add(fragment)
        }
    }
    return listResult
}
