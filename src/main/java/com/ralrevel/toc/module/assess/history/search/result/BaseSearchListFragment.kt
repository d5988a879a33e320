/*
 * Base page for one search's result list. It reads the query, its type and a save-history flag
 * from the fragment arguments, and hosts one refresh list whose rows, loading and clicks come from
 * subclasses. onViewCreated ties the adapter to getItemLayoutId and bindItem and sends each
 * refresh to loadData, which hands its outcome back through showResults or showError. Because
 * show() starts a refresh on refresh_list, the view must be created first.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.extensions.toastFromFragment

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.branerio.library.callback.RefreshListener
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.assess.history.search.AssessSearchHistory
import kotlinx.android.synthetic.main.fragment_assess_his_search_list.*

abstract class BaseSearchListFragment<T : Any> : BaseFragment() {
    // Empty when there are no arguments or no "search_text" key; it is read once, on first use.
    protected val searchText by lazy {
        arguments?.getString("search_text", "") ?: ""
    }
    protected val searchType by lazy {
        arguments?.getInt("search_type", 0) ?: 0
    }
    // Defaults to false; when true, a non-empty result records the search.
    protected val saveHis: Boolean by lazy {
        arguments?.getBoolean("save_his", false) ?: false
    }

    open fun show() {
        refresh_list.triggerRefresh()
    }

    // The page placed for a search loads its results once it is shown.
    override fun onFirstVisible() {
        show()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_assess_his_search_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh_list.setAdapter(
                GenericAdapter<T>(context)
                        .setParentId(getItemLayoutId())
                        .setRenderer(object : PositionBinder<T> {
                            override fun convert(holder: HolderHelper, item: T, position: Int) {
                                bindItem(holder, item, position)
                            }
                        })
        )

        // With swipe and load-more turned off, the user cannot start a refresh or another page
        // from the list itself.
        refresh_list.replaceNoDataLayout(SearchNodateLayout(context!!))
                .removeFooter()
                .setSwipeEnabled(false)
                .setLoadMoreEnabled(false)
                .setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        loadData()
                    }
                })
        // A click records the search, then reads the item at the header-adjusted index, so with
        // one header a click at position 1 yields list[0]; onItemClicked still gets the raw
        // position.
        refresh_list.listView.setOnItemClickListener { parent, view, position, id ->
            // the click position includes the list's header rows
            val dataPosition = position - refresh_list.listView.headerViewsCount
            AssessSearchHistory.saveSearch(context, searchType, searchText)
            @Suppress("UNCHECKED_CAST")
            onItemClicked(position, refresh_list.list[dataPosition] as T)
        }

    }

    protected open fun onItemClicked(pos: Int, item: T) {
    }

    @LayoutRes
    protected abstract fun getItemLayoutId(): Int

    protected abstract fun bindItem(holder: HolderHelper, item: T, position: Int)

    protected open fun loadData() {
    }

    protected open fun showResults(list: List<T>) {
        refresh_list.onLoadSuccess(list)
        refresh_list.setSwipeEnabled(false)
        // An empty result list is not saved to history here.
        if (saveHis && list.isNotEmpty()) {
            AssessSearchHistory.saveSearch(context, searchType, searchText)
        }
    }

    // Toasts the message and switches the list to its error state.
    protected open fun showError(err: String?) {
        toastFromFragment(this, err)
        refresh_list.showLoadError()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
