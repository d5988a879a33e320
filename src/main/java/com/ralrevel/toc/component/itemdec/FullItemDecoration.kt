/*
 * Every item gets the gap after it, and only adapter position 0 also gets one before it. With
 * space 8, three items show 8 px at each of the four edges.
 */
package com.ralrevel.toc.component.itemdec

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The same gap of [space] px before the first item, between items and after the last one, along
 * the list's direction.
 */
class FullItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAdapterPosition(view) == 0
        // Any other layout manager, or none, is treated as vertical.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) {
            outRect.set(if (first) space else 0, 0, space, 0)
        } else {
            outRect.set(0, if (first) space else 0, 0, space)
        }
    }
}
