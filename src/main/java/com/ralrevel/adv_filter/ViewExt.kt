/*
 * Provides view helpers: dp-to-pixel conversion for contexts and fragments, finding which section
 * of a NestedScrollView's single child group sits at the current scroll position, and smooth
 * scrolling to a section.
 */
package com.ralrevel.adv_filter

import android.graphics.drawable.Drawable
import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt

/**
 * Rounds density times the value to the nearest pixel; for example, 2.5 dp at density 3.0 gives
 * 7.5, which rounds to 8.
 */
fun Context.dip(float: Float): Int =
    (resources.displayMetrics.density * float).roundToInt()


fun Fragment.dip(float: Float): Int {
    return requireContext().dip(float)
}

private fun NestedScrollView.getScrollChild(): ViewGroup? {
    val childCount = childCount
    if (childCount < 1) {
        return null
    }

    return getChildAt(0) as? ViewGroup
}

/**
 * 返回当前滚动位置所在的子 View 下标
 */
fun NestedScrollView.getScrollChildIndex(): Int {
    val currentPos = scrollY//当前 scrollView 坐标y
    val childGroup = getScrollChild()

    if (childGroup != null) {
        val childCount = childGroup.childCount - 1

        for (i in 0..childCount) {
            val child = childGroup.getChildAt(i) ?: break

            // Returns the first child whose bottom is at or below scrollY; with children ending at
            // 300 and 600 and scrollY 400, index 1 is returned.
            if (child.bottom >= currentPos) {
                return i
            }
        }

        return childCount
    }

    return 0
}

fun TextView.setDrawable(
     left: Drawable? = null,
     top: Drawable? = null,
     right: Drawable? = null,
     bottom: Drawable? = null,
) {
    setCompoundDrawables(left, top, right, bottom)
}

fun NestedScrollView.smoothScrollToPosition(position: Int) {
    val child = getScrollChild()

    if (child != null) {
        val view = child.getChildAt(position)

        if (view != null) {
            val top = view.top
            smoothScrollTo(scrollX, top)
        }
    }
}
