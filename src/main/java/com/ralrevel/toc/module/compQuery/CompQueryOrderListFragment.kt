/*
 * Shows a paged list of orders loaded from a server endpoint in a pull-to-refresh RecyclerView,
 * and lets the host activity drive batch selection and deletion. loadOrders requests the page in
 * pageNumber. On success, showOrders merges that page into listData, which the adapter shares by
 * reference, and pageNumber then advances. The host calls batchListener to change the adapter's
 * selectedPositions and editMode, and deletions go through deleteOrders, which trims listData and
 * reloads from page one. setupViews must run before any load, because loadOrders and every
 * listener use the adapter and footer it creates.
 */
package com.ralrevel.toc.module.compQuery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getFragmentScope
import app.extensions.hide
import app.extensions.show
import app.extensions.unSubscribe as unSubscribeActivity

import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.data.JsonArrayInfo
import com.privetor.data.compQuery.CompQueryOrderListInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements BooleanListener so that the adapter's selection callback, set in setupViews, can pass
 * its loading flag to the host through onChanged.
 */
class CompQueryOrderListFragment : BaseFragment(), BooleanListener {

    //use host activity
    private var host: OrderListView? = null
    private lateinit var compQueryListAdapter: CompQueryListAdapter
    private lateinit var orderFooterView: OrderFooterView
    /**
     * The host activity calls this for select-all, delete-selected and edit-mode changes. It is
     * registered with the host in onViewCreated and again each time the fragment becomes visible.
     */
    private val batchListener: LoadMoreCallback = object : LoadMoreCallback {
        override fun onSelectAllChanged(selectAll: Boolean) {
            val selected = compQueryListAdapter.selectedPositions
            val unselected = compQueryListAdapter.unselectablePositions
            val count = compQueryListAdapter.getDataCount()
            if (selectAll) {
                // Example: with 5 rows, unselectable {1} and selected {3}, this adds 0, 2 and 4,
                // skips 1 and does not add 3 twice.
                for (i in 0 until count) {
                    if (!unselected.contains(i) && !selected.contains(i)) {
                        selected.add(i)
                    }
                }
            } else {
                selected.clear()
            }
            compQueryListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() {
            val positionsList = compQueryListAdapter.selectedPositions
            if (positionsList.size == 0) {
                showToast("\u60a8\u672a\u9009\u62e9\u4efb\u4f55\u6570\u636e")
                return
            }
            val list = ArrayList<String>()
            // Selected positions index listData directly, so they must match the current list.
            // Each delete path that reloads clears them first.
            for (i in 0 until positionsList.size) {
                val order = listData[positionsList[i]]
                list.add(order.orderId)
            }
            // Joins the ids with commas, so ["a","b","c"] becomes "a,b,c". reduce throws on an
            // empty list, and the size check above keeps that from happening.
            val removeOrderIds = list.reduce { acc, i -> "$acc,$i" }
            deleteOrders(removeOrderIds)

        }

        override fun onExitEditMode() {
            swiperefresh.isEnabled = true
            compQueryListAdapter.editMode = false
            compQueryListAdapter.setSelectMode(false)
            compQueryListAdapter.notifyDataSetChanged()
        }

        override fun onEnterEditMode() {
            // Edit mode turns off pull-to-refresh and starts selection from empty.
            swiperefresh.isEnabled = false
            compQueryListAdapter.editMode = true
            compQueryListAdapter.setSelectMode(true)
            compQueryListAdapter.notifyDataSetChanged()
        }
    }
    var listData = ArrayList<CompQueryOrderListInfo>()
    /**
     * The page to request next. onFirstVisible resets it to 1, and it advances only after a
     * successful response has been shown.
     */
    private var pageNumber = 1
    /**
     * Set to false when a later page comes back empty. That stops scroll-triggered loading until a
     * first-page reload sets it back to true.
     */
    private var hasMore = true

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    /**
     *  从第一页重新加载
     */
    override fun onFirstVisible() {
        // While the adapter is in edit mode, no reload happens. onEnterEditMode turns that mode on and
        // onExitEditMode turns it off.
        if (compQueryListAdapter.editMode) return
        hasMore = true
        pageNumber = 1
        loadOrders()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // host stays null if the activity does not implement OrderListView, and every use of host
        // checks for null.
        host = activity as? OrderListView
        if (host != null && userVisibleHint) {
            host?.setLoadMoreCallback(batchListener)
        }
        setupViews()
    }


    private fun setupViews() {

        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        // Retry requests the current pageNumber again without resetting it to 1.
        reload.onClick {
            loadOrders()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        // Pull-to-refresh restarts from page one through onFirstVisible.
        swiperefresh.setOnRefreshListener { onFirstVisible() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Paging on scroll is paused in edit mode, the same as the first-page reload.
                if (compQueryListAdapter.editMode) return

                val lm = recyclerview.layoutManager as LinearLayoutManager
                // A load starts only when scrolling has stopped and the last adapter item is
                // visible. For example, with 21 items the last visible position must be 20. More
                // pages must also remain and no refresh may be running.
                val count = lm.itemCount - 1
                val lastVisibleItem = lm.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == count && hasMore && !swiperefresh.isRefreshing && swiperefresh.isEnabled) {
                    loadOrders()
                }
            }
        })
        // The adapter receives listData itself, so clear, addAll and removeAt on listData change
        // what it shows after notifyDataSetChanged.
        compQueryListAdapter = CompQueryListAdapter(activity!!, listData)
        compQueryListAdapter.setDeleteListener(object : CompQueryListAdapter.OrderDeleteListener {
            override fun onDelete(order: String) {
                deleteOrders(order)

            }

        })
        compQueryListAdapter.setSelectionCallback(this)
        compQueryListAdapter.setSwipeEnabled(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = compQueryListAdapter
        orderFooterView = OrderFooterView(requireContext()).apply {
            setLoadMoreListener {
                if (!compQueryListAdapter.editMode)
                    loadOrders()
            }
        }
        compQueryListAdapter.addFooter(orderFooterView)
    }


    override fun onDestroy() {
        if (activity != null) {
            activity!!.unSubscribeActivity()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    private fun loadOrders() {
        orderFooterView.setStatus(OrderFooterView.STATUS_LOADING)
        net_hint.showLoading()
        // Turning swipe off blocks pull-to-refresh. Through the isEnabled check in the scroll
        // listener, it also blocks a second request until showOrders or onFailed turns swipe back
        // on.
        swiperefresh.isEnabled = false
        HttpClient.fromFragment(this).get()
                .param("page", pageNumber.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("api/inception/comp_vehicle_query/query_authorized/order_list")
                .execute(object : HttpClient.HttpCallback<JsonArrayInfo<CompQueryOrderListInfo>>() {
                    override fun onSuccess(info: JsonArrayInfo<CompQueryOrderListInfo>?) {
                        net_hint.hide()
                        if (HttpClient.isSuccess(info)) {
                            // The view may already be gone when the response arrives. In that case
                            // the data is dropped and pageNumber does not advance.
                            if (swiperefresh == null) return
                            showOrders(info?.data)
                            pageNumber++
                        } else {
                            // A response that is not a success goes through the same failure
                            // handling as a network error.
                            onFailed(info?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        if (activity == null || activity!!.isFinishing) return
                        if (swiperefresh != null) {
                            orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
                            swiperefresh.isRefreshing = false
                            swiperefresh.isEnabled = true
                            rl_no_record.hide()
                            // If rows are already shown, they stay and a toast appears. If the
                            // list is empty, the full-screen network error is shown instead.
                            if (listData.size > 0) {
                                net_hint.hide()
                                showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01")
                            } else {
                                net_hint.showNetError()
                            }
                        }
                    }
                })
    }

    private fun showOrders(newData: ArrayList<CompQueryOrderListInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        if (null != newData) {
            // Page one replaces the list, so the stored unselectable positions are cleared before
            // they are collected again.
            if (pageNumber == 1) {
                listData.clear()
                compQueryListAdapter.clearUnselectablePositions()
            }
            orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
            if (newData.isNotEmpty()) {
                listData.addAll(newData)
                // Unselectable positions are collected again over the whole list, not only over
                // the new page.
                compQueryListAdapter.collectUnselectablePositions(listData)
            } else if (newData.isEmpty() && listData.size > 0) {
                hasMore = false
                showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86")
                orderFooterView.setStatus(OrderFooterView.STATUS_END)
            }
        }
        compQueryListAdapter.notifyDataSetChanged()
        // pageNumber still holds the page just shown here, because it is incremented only after
        // showOrders returns.
        if (pageNumber == 1) recyclerview.scrollToPosition(0)
        if (listData.size == 0) {
            rl_no_record.show()
            if (host != null)
                // The host gets onLoadFinished for an empty list and refreshData otherwise.
                // setUserVisibleHint uses the same empty-list split.
                host!!.onLoadFinished()
        } else if (listData.size > 0) {
            rl_no_record.hide()
            if (host != null)
                host!!.refreshData()
        }
    }


    /**
     * 删除订单
     */
    private fun deleteOrders(orderIds: String) {
        net_hint.showLoading()
        // orderIds is either the value from the adapter's single-row delete or the comma-joined
        // ids of the batch selection.
        OrderDeleter.deleteOrder(getFragmentScope(this), "26",
                orderIds, {
            net_hint.hide()
            showToast("\u5220\u9664\u6210\u529f")
            // Deleted ids are dropped from listData locally first. The reload after that is
            // skipped in edit mode.
            removeOrderIds(orderIds)
            // Removing rows shifts indices in listData, so unselectable positions are recomputed
            // and the old selection is discarded.
            compQueryListAdapter.clearUnselectablePositions()
            compQueryListAdapter.collectUnselectablePositions(listData)
            compQueryListAdapter.selectedPositions.clear()
            host?.onRetry()
            onFirstVisible()
        }, { fullDeleted, msg ->
            net_hint.hide()
            showToast(msg)
            // On failure, the selection is cleared and the list reloaded only when fullDeleted is
            // true. Otherwise the selection and rows stay as they were.
            if (fullDeleted) {
                compQueryListAdapter.selectedPositions.clear()
                host?.onRetry()
                onFirstVisible()
            }
        })
    }

    private fun removeOrderIds(orderIds: String) {
        // Splits on commas and drops trailing empty pieces, so "a,b," gives a and b.
        val ids = orderIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (id in ids) {
            // Only the first row with a matching id is removed. The break also stops the loop from
            // reading past the end of the list once removeAt has shortened it.
            for (i in 0 until listData.size) {
                if (listData[i].orderId == id) {
                    listData.removeAt(i)
                    break
                }
            }
        }
    }


    /**
     * Passes the adapter's loading flag on to the host, if there is one.
     */
    override fun onChanged(loading: Boolean) {
        if (host != null)
            host!!.setLoading(loading)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time this fragment becomes visible, it registers itself with the host again, so the
        // host's batch actions act on the list the user is looking at.
        if (isVisibleToUser) {
            if (host != null) {
                host?.setLoadMoreCallback(batchListener)
                if (listData.size == 0) {
                    host?.onLoadFinished()
                } else {
                    host?.onRetry()
                }
            }
        }
    }

}
