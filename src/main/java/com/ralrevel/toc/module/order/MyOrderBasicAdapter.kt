/*
 * Adds one optional header row and one optional footer row around a subclass's data rows in a
 * swipe-capable RecyclerView adapter. Each extra row is a vertical LinearLayout that holds every
 * view passed to addHeader or addFooter, so many views share a single adapter position. Subclasses
 * supply the data count, create their own holders and bind rows by data index, while this class
 * maps adapter positions to those indexes. For example, three data items with both extras give
 * five rows: header at 0, data indexes 0 to 2 at positions 1 to 3, and footer at 4.
 */
package com.ralrevel.toc.module.order

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter

/**
 * The base adapter is typed to the plain ViewHolder because header and footer rows use a private
 * holder; VH only types the subclass hooks, and onBindViewHolder casts to it.
 */
abstract class MyOrderBasicAdapter<VH : RecyclerView.ViewHolder> : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * 这里作为TYPE_NORMAL使用
         */
        const val TYPE_NORMAL = 0
        const val TYPE_HEADER = -1
        const val TYPE_FOOTER = -2
    }


    /**
     * Created by the first addHeader call using that view's context; hasHeader checks
     * initialization first, so it can be called before any header exists.
     */
    private lateinit var headerLayout: LinearLayout

    private lateinit var footerLayout: LinearLayout


    fun hasHeader() = this::headerLayout.isInitialized && headerLayout.childCount > 0

    fun hasFooter() = this::footerLayout.isInitialized && footerLayout.childCount > 0


    fun addHeader(view: View) {
        if (!this::headerLayout.isInitialized) {
            headerLayout = LinearLayout(view.context)
            headerLayout.orientation = LinearLayout.VERTICAL
            headerLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // indexOfChild gives -1 only when the view is not already a child, so adding the same view
        // twice changes nothing.
        val childCount = headerLayout.indexOfChild(view)
        if (childCount != -1) {
            return
        }

        headerLayout.addView(view)
        // Only the first view makes the header row appear; later views grow the existing row
        // without a notify.
        if (headerLayout.childCount == 1) {
            notifyItemInserted(0)
        }
    }

    fun removeHeader(view: View) {
        if (!this::headerLayout.isInitialized) {
            return
        }
        headerLayout.removeView(view)
        if (headerLayout.childCount == 0) {
            notifyItemRemoved(0)
        }
    }


    fun addFooter(view: View) {
        if (!this::footerLayout.isInitialized) {
            footerLayout = LinearLayout(view.context)
            footerLayout.orientation = LinearLayout.VERTICAL
            footerLayout.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val childCount = footerLayout.indexOfChild(view)
        if (childCount != -1) {
            return
        }

        footerLayout.addView(view)
        if (footerLayout.childCount == 1) {
            // The footer comes after all data rows: with a header and 3 data items it is inserted
            // at position 4.
            notifyItemInserted(getDataCount() + if (hasHeader()) 1 else 0)
        }
    }

    fun removeFooter(view: View) {
        if (!this::footerLayout.isInitialized) {
            return
        }
        footerLayout.removeView(view)
        if (footerLayout.childCount == 0) {
            notifyItemRemoved(getDataCount() + if (hasHeader()) 1 else 0)
        }
    }



    final override fun getItemViewType(position: Int): Int {
        return if (hasHeader() && position <= 0) {
            TYPE_HEADER
        } else if (position >= getDataCount() + (if (hasHeader()) 1 else 0)) {
            TYPE_FOOTER
        } else TYPE_NORMAL
    }


    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun getDataCount(): Int

    final override fun getItemCount() = getDataCount() + (if (hasHeader()) 1 else 0) + (if (hasFooter()) 1 else 0)

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Reached only when hasHeader is true, so headerLayout is initialized; that same
            // layout instance becomes the holder's root.
            TYPE_HEADER -> LayoutViewHolder(headerLayout)
            TYPE_FOOTER -> LayoutViewHolder(footerLayout)
            TYPE_NORMAL -> onCreateItemViewHolder(parent, viewType)
            else -> throw IllegalArgumentException("未知viewType: $viewType")
        }
    }

    final override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (hasHeader()) {
            if (position <= 0) return
        }
        // Header and footer rows return early because their content is the views already added to
        // the layouts.
        if (position >= getDataCount() + (if (hasHeader()) 1 else 0)) return
        // Subtract one when a header exists so onBindItem receives a data index starting at 0.
        onBindItem(viewHolder as VH, position - if (hasHeader()) 1 else 0)
    }

    abstract fun onBindItem(holder: VH, position: Int)


    private class LayoutViewHolder(root: View) : RecyclerView.ViewHolder(root)
}
