/*
 * Each setter returns the component, so configuration calls chain; render and setData return
 * nothing and end the chain. The nullable arguments let callers pass absent data, title, binder or
 * decoration straight through. The implementation decides how a null is handled. getRecyclerView
 * and getTitleView expose the inner views for changes the setters do not cover.
 */
package com.ralrevel.toc.component.home

import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.privetor.adapter.binder.ItemBinder

/**
 * A titled home-page grid: configured through the chained setters, then shown with [render] or
 * fed with [setData].
 */
interface IHomeListComponent<T> {
    fun setDatas(datas: List<T>?): IHomeListComponent<T>
    fun setSpanCount(spanCount: Int): IHomeListComponent<T>
    fun setTitleText(title: CharSequence?): IHomeListComponent<T>
    fun setDescText(desc: CharSequence?): IHomeListComponent<T>
    fun setConverter(converter: ItemBinder<T>?): IHomeListComponent<T>
    fun setItemLayout(@LayoutRes itemLayout: Int): IHomeListComponent<T>
    fun addItemDecoration(decoration: RecyclerView.ItemDecoration?): IHomeListComponent<T>
    fun showLine(): IHomeListComponent<T>
    fun render()
    fun setData(datas: List<T>?)
    fun getRecyclerView(): RecyclerView
    fun getTitleView(): TextView
}
