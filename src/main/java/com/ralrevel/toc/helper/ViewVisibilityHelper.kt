/*
 * Answers whether any part of a view is within its visible area. It also sums top offsets up the
 * parent chain to place a child inside a given ancestor.
 */
package com.ralrevel.toc.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

/**
 * 视图可见性辅助工具
 * 
 * 使用方式：
 * ```kotlin
 * // 判断可见性
 * val isVisible = ViewVisibilityHelper.isViewVisible(view)
 * 
 * // 计算视图位置
 * val topOffset = ViewVisibilityHelper.getTopOffsetWithin(child, parent)
 * ```
 */
object ViewVisibilityHelper {
    
    /**
     * 判断视图是否有部分处于可见区域内
     */
    fun isViewVisible(view: View): Boolean {
        val rect = Rect()
        return view.getLocalVisibleRect(rect)
    }
    
    /**
     * 计算子视图相对于父容器的顶部偏移量
     */
    fun getTopOffsetWithin(child: View, parent: ViewGroup): Int {
        var y = 0
        var current: View? = child
        var currentParent: ViewParent? = child.parent
        // Each step adds the view's top within its direct parent. For example, a child at top 40
        // inside a row at top 100 inside parent gives 140.
        while (currentParent != null && currentParent is ViewGroup && currentParent != parent) {
            y += current!!.top
            current = currentParent
            currentParent = currentParent.parent
        }
        // If parent is not an ancestor, the loop stops at null or a non-ViewGroup, and the sum
        // leaves out the last view's top.
        if (currentParent == parent) {
            y += current!!.top
        }
        return y
    }
}
