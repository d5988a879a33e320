/*
 * Declares what a paged order list view offers: refreshing, finishing a load, loading state, a
 * load-more hook and retry.
 */
package com.privetor.activity

import com.ralrevel.toc.module.order.LoadMoreCallback

interface OrderListView {
    fun refreshData()
    fun onLoadFinished()
    fun setLoading(isNow: Boolean)
    fun setLoadMoreCallback(callback: LoadMoreCallback)
    fun onRetry()
}
