package com.ralrevel.toc.module.order

/**
 * Callbacks for retry, refresh, paging and loading state.
 */
interface LoadMoreCallback {

    fun onRetry()

    fun onRefresh4()

    fun onLoadMore()

    fun onLoadingChanged(status: Boolean)

}
