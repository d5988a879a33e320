/*
 * Defines the base for one item layout in a multi-layout list: a subclass supplies a layout id, a
 * view type and a convert step that fills a BaseViewHolder from an item. onCreateViewHolder
 * inflates getLayoutId() into the parent without attaching it, by way of getItemView. Child-view
 * ids registered for click and long-click go into lazily created lists that callers read back
 * through the getters. The owning BaseProviderMultiAdapter is held only weakly, so getAdapter
 * returns null before setAdapter runs or once the adapter has been collected, and the lateinit
 * context throws if it is read before it is assigned.
 */
package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.view.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

/**
 * 多布局时的，Item项基类
 *
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseItemProvider<T> {

    lateinit var context: Context

    private var adapterRef: WeakReference<BaseProviderMultiAdapter<T>>? = null

    /**
     * LazyThreadSafetyMode.NONE skips locking, so a first access from two threads at once is not
     * guarded.
     */
    private val childClickIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    private val longClickIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) {
        ArrayList<Int>()
    }

    /**
     * Appends each id in order, and adding the same id twice stores it twice.
     */
    fun addChildClickViewIds(@IdRes vararg ids: Int) {
        ids.forEach { childClickIds.add(it) }
    }

    fun addLongClickViewIds(@IdRes vararg ids: Int) {
        ids.forEach { longClickIds.add(it) }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect this
     * provider.
     */
    fun getChildClickViewIds(): ArrayList<Int> {
        return childClickIds
    }

    fun getLongClickViewIds(): ArrayList<Int> {
        return longClickIds
    }

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(parent.getItemView(getLayoutId()))

    /**
     * 布局Id
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 当前的itemViewType
     */
    abstract fun getItemViewType(): Int

    /**
     * 数据转化
     */
    abstract fun convert(helper: BaseViewHolder, item: T)

    /**
     *  合并数据转化
     */
    open fun convertWithPayloads(
        helper: BaseViewHolder,
        item: T,
        payloads: List<Any>
    ) {
    }

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>) {
        adapterRef = WeakReference(adapter)
    }

    open fun getAdapter() = adapterRef?.get()


    /**
     * item点击事件回调
     */
    open fun onClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ) {
    }

    /**
     * 长按事件回调
     */
    open fun onLongClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ): Boolean = false

    /**
     * ChildView点击事件回调
     */
    open fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ) {
    }

    /**
     * ChildView长按事件回调
     */
    open fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        item: T,
        position: Int
    ): Boolean = false

    /**
     * item 的view 移除窗口时回调
     */
    open fun onViewDetachedFromWindow(holder: BaseViewHolder) {
    }

    /**
     * item的view 添加到窗口时回调
     */
    open fun onViewAttachedToWindow(holder: BaseViewHolder) {
    }

    /**
     * 绑定View时回调
     */
    open fun onViewBound(viewHolder: BaseViewHolder, position: Int) {

    }

}
