/*
 * An extension for swipe adapters. The swipe layout is found by the adapter's id for the position,
 * falling back to the row view itself; if neither is a SwipeLayout, nothing happens.
 */
package com.ralrevel.toc.module.order

import android.view.View
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter

/**
 * Called when a row is bound to [position]: a recycled row may still be swiped open for the order
 * it showed before, so its swipe layout is closed at once.
 */
fun RecyclerSwipeAdapter<*>.bindSwipeRow(itemView: View, position: Int) {
    val layout = itemView.findViewById<View>(getSwipeLayoutResourceId(position)) as? SwipeLayout
            ?: itemView as? SwipeLayout
    layout?.close(false)
}
