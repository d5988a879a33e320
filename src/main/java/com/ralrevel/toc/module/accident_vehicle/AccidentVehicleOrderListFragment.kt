/*
 * Shows a paged list of accident-vehicle orders from the accident/order_list endpoint, with
 * pull-to-refresh, load-more on scroll or footer tap, and an edit mode for deleting several orders
 * at once. loadOrders requests the current pageNumber, and applyOrderList merges the result into
 * listData, which is handed to the adapter. pageNumber moves forward only after a successful
 * response. The host activity, reached as OrderListView, drives edit mode through
 * selectionListener and is told when loading ends. Deletes go through OrderDeleter, remove the
 * rows locally, then reload from page 1, and edit mode blocks both refresh and load-more.
 */
package com.ralrevel.toc.module.accident_vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.net.HttpClient

import app.extensions.getFragmentScope

import app.extensions.hide

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeActivity

import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.data.JsonObjectInfo
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 事故车订单列表
 */
class AccidentVehicleOrderListFragment : BaseFragment(), BooleanListener {

    /**
     * Handed to the host each time this fragment becomes visible, so the host's select-all, delete
     * and edit-mode controls act on this list's adapter.
     */
    private val selectionListener: LoadMoreCallback = object : LoadMoreCallback {

        override fun onSelectAllChanged(selectAll: Boolean) {
            //只加入未加入的位置
            val list = accidentVehicleListAdapter.selectedPositions
            // Rows listed in pendingPositions are never added by select-all.
            val pendingList = accidentVehicleListAdapter.pendingPositions
            val count = accidentVehicleListAdapter.getDataCount()
            if (selectAll) {
                // Selects every row that is neither pending nor already selected. Turning select-all
                // off clears the whole selection.
                for (i in 0 until count) {
                    if (!pendingList.contains(i) && !list.contains(i)) {
                        list.add(i)
                    }
                }
            } else {
                list.clear()
            }
            accidentVehicleListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() {
            val positionsList = accidentVehicleListAdapter.selectedPositions
            // The early return also keeps reduce below from throwing, since reduce fails on an
            // empty list.
            if (positionsList.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            // Selected positions become a comma-joined id string, e.g. positions [0, 2] over ids
            // a, b, c give "a,c".
            val orderIdList = mutableListOf<String>()
            for (i in positionsList.indices) {
                orderIdList.add(listData[positionsList[i]].orderId)
            }
            val jsonOrders = orderIdList.reduce { acc, s -> "$acc,$s" }
            deleteOrders(jsonOrders)
        }

        /**
         * 取消删除时的刷新回调
         */
        override fun onExitEditMode() {
            // Leaves selectedPositions as they are; onEnterEditMode clears them on the next entry.
            swiperefresh.isEnabled = true
            accidentVehicleListAdapter.deleteEnabled = false
            accidentVehicleListAdapter.editMode = false
            accidentVehicleListAdapter.notifyDataSetChanged()
        }


        override fun onEnterEditMode() {
            // Enters edit mode with an empty selection and pull-to-refresh disabled. onExitEditMode
            // undoes this.
            swiperefresh.isEnabled = false
            accidentVehicleListAdapter.deleteEnabled = true
            accidentVehicleListAdapter.selectedPositions.clear()
            accidentVehicleListAdapter.editMode = true
            accidentVehicleListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Assigned in setupViews, so nothing may touch it before onViewCreated has run.
     */
    private lateinit var accidentVehicleListAdapter: AccidentVehicleListAdapter
    private lateinit var orderFooterView: OrderFooterView

    var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo> = ArrayList()
    /**
     * Next page to request. Value 1 means the response replaces listData. onFirstVisible resets
     * it, and each successful response increments it.
     */
    private var pageNumber = 1
    /**
     * Cleared when an empty page arrives after data is loaded. Only the scroll trigger checks it;
     * the footer's load-more does not.
     */
    private var hasMore = true

    private var host: OrderListView? = null

    /**
     * A null list skips merging but still stops the refresh spinner and updates the empty layout.
     * An empty first page with no data shows the empty layout without the end status. Example: 40
     * rows loaded and page 3 returns none, so hasMore turns false and the footer shows STATUS_END.
     */
    private fun applyOrderList(orderList: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true

        if (orderList != null) {
            if (pageNumber == 1) { //下拉刷新的时候
                listData.clear()
                accidentVehicleListAdapter.clearPendingPositions()
            }

            orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
            if (orderList.size > 0) {
                listData.addAll(orderList)
                accidentVehicleListAdapter.updatePendingPositions(listData)
                accidentVehicleListAdapter.notifyDataSetChanged()
            } else if (orderList.size <= 0 && listData.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
                orderFooterView.setStatus(OrderFooterView.STATUS_END)
            }
        }
        accidentVehicleListAdapter.notifyDataSetChanged()
        if (pageNumber == 1) {
            recyclerview.scrollToPosition(0)
        }

        // 根据数据显示或隐藏空提示布局
        if (listData.size == 0) {
            show(rl_no_record)
            host?.onLoadFinished()
        } else if (listData.size > 0) {
            hide(rl_no_record)
            host?.refreshData()
        }
    }

    override fun onDestroy() {
        activity?.unSubscribeActivity()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the activity is not an OrderListView, and every host call then does nothing.
        host = activity as? OrderListView
        if (userVisibleHint) {
            host?.setLoadMoreCallback(selectionListener)
        }
        setupViews()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onChanged(editing: Boolean) {
        host?.setLoading(editing)
    }

    /**
     * Reloads from page 1. Pull-to-refresh and completed deletes also use it, and it does nothing
     * while delete is enabled.
     */
    override fun onFirstVisible() {
        //编辑模式下,查询操作不可点击
        if (accidentVehicleListAdapter.deleteEnabled) {
            return
        }
        hasMore = true
        pageNumber = 1
        loadOrders()
    }

    /**
     * 删除订单
     */
    private fun deleteOrders(orders: String) {
        net_hint.showLoading()
        // On success the rows are dropped locally, the selection is cleared, the host gets onRetry
        // and page 1 is reloaded. A failure with needRefresh does the same without the local
        // removal.
        OrderDeleter.deleteOrder(getFragmentScope(this), "25", orders, {
            hide(net_hint)
            showToast("删除成功")
            removeOrders(orders)
            accidentVehicleListAdapter.selectedPositions.clear()
            host?.onRetry()
            onFirstVisible()
        }, { needRefresh, msg ->
            hide(net_hint)
            showToast(msg)
            if (needRefresh) {
                accidentVehicleListAdapter.selectedPositions.clear()
                host?.onRetry()
                onFirstVisible()
            }
        })
    }

    private fun removeOrders(orders: String) {
        // dropLastWhile drops trailing empty parts, so "a,b," gives [a, b].
        val parts = orders.split(",".toRegex()).dropLastWhile(String::isEmpty)
        for (orderId in parts) {
            var i = 0
            val size = listData.size
            while (i < size) {
                // Each id removes only its first matching row. The break right after removeAt
                // keeps the loop from reading past the list, since size was taken before the
                // removal.
                if (listData[i].orderId == orderId) {
                    listData.removeAt(i)
                    break
                }
                i++
            }
        }
    }

    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        hide(rl_no_record)
        // 无查询记录重试
        reload.onClick {
            // Retries with the current pageNumber; it is not reset to 1.
            loadOrders()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener { onFirstVisible() }
        // 滑到底部时加载更多
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (accidentVehicleListAdapter.deleteEnabled) { //编辑状态下不加载
                    return
                }
                // The cast holds because setupViews installs a LinearLayoutManager below.
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val count = layoutManager.itemCount
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                // Loads the next page only when scrolling has stopped (state 0 is idle) on the
                // last item. It also needs more pages and no refresh or page load in progress, so
                // requests do not stack.
                if (newState == 0 &&
                        lastPosition == count - 1 &&
                        hasMore &&
                        swiperefresh.isEnabled &&
                        !swiperefresh.isRefreshing) {
                    loadOrders()
                }
            }
        })
        // 设置adapter
        accidentVehicleListAdapter = AccidentVehicleListAdapter(activity!!, listData)
        accidentVehicleListAdapter.deleteListener = object : AccidentVehicleListAdapter.DeleteOrderListener {
            override fun onDeleteOrder(order: String) {
                deleteOrders(order)
            }
        }
        // The fragment acts as the adapter's BooleanListener, and onChanged passes the flag to
        // host.setLoading.
        accidentVehicleListAdapter.selectionListener = this
        accidentVehicleListAdapter.swipeEnabled = true

        val layoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = accidentVehicleListAdapter
        orderFooterView = OrderFooterView(requireContext())
        // Blocked only by edit mode, not by hasMore or a load in progress.
        orderFooterView.setLoadMoreListener {
            if (!accidentVehicleListAdapter.deleteEnabled) {
                loadOrders()
            }
        }
        accidentVehicleListAdapter.addFooter(orderFooterView)
    }

    /**
     * Disabling swiperefresh here makes the scroll listener skip further loads until the response
     * re-enables it. The request sends the page plus the common app params.
     */
    fun loadOrders() {
        orderFooterView.setStatus(OrderFooterView.STATUS_LOADING)
        net_hint.showLoading()
        swiperefresh.isEnabled = false
        HttpClient.fromFragment(this)
                .param("page", pageNumber.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("accident/order_list")
                .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        hide(net_hint)
                        if (!HttpClient.isSuccess(info)) {
                            onFailed(info?.msg)
                            return
                        }
                        // The synthetic view is null once the view is gone. Returning here also
                        // leaves pageNumber unchanged.
                        if (swiperefresh == null) return
                        // A lists value that is not an ArrayList casts to null and is treated as a
                        // null list.
                        applyOrderList(info?.data?.lists as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>)
                        // The increment comes after applyOrderList, so its page-1 checks see the
                        // page that was requested.
                        pageNumber++
                    }

                    override fun onFailed(msg: String?) {
                        // Also reached from onSuccess when the server reports failure. Existing
                        // rows stay on screen with a toast, while an empty list shows the error
                        // view.
                        if (activity != null && activity?.isFinishing != true && swiperefresh != null) {
                            orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
                            swiperefresh.isRefreshing = false
                            swiperefresh.isEnabled = true
                            hide(rl_no_record)
                            if (listData.size > 0) {
                                hide(net_hint)
                                showToast("网络开小差了，请检查网络！")
                            } else {
                                net_hint.showError()
                            }
                        }
                    }
                })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Re-registers selectionListener on every visible switch. The host then gets
        // onLoadFinished or onRetry depending on whether rows exist. The activity check covers
        // calls made before the fragment is attached.
        if (isVisibleToUser && activity != null) {
            host?.setLoadMoreCallback(selectionListener)
            if (listData.size == 0) {
                host?.onLoadFinished()
            } else {
                host?.onRetry()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
