/*
 * Adds spacing between the items of a horizontal LinearLayoutManager list, with wider outer
 * margins at both ends; other layout managers and vertical lists get no offsets.
 */
package com.ralrevel.toc.module.carloan

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

class LoanChannelItemDec : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        val spaceWidth = view.context.dip(10)
        val childPosition = parent.getChildAdapterPosition(view)
        // Horizontal lists get a wider margin before the first and after the last item
        if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
            when (childPosition) {
                0 -> {
                    outRect.left = view.context.dip(15)
                }
                // For five items, position 0 gets left 15dp and right 10dp, positions 1 to 3 get
                // right 10dp, and position 4 gets only right 15dp. A single item matches 0 first
                // and so gets left 15dp and right 10dp.
                layoutManager.itemCount - 1 -> {
                    outRect.right = view.context.dip(15)
                    return
                }
            }
            outRect.right = spaceWidth
        }
    }
}
