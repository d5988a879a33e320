/*
 * A GridLayoutManager whose canScrollVertically always answers false, so vertical drags reach the
 * enclosing scroll container.
 */
package com.ralrevel.toc.component

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that never scrolls vertically itself, for lists laid out inside a scrolling parent.
 */
class CantVerticallyScrollGradLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean = false
}
