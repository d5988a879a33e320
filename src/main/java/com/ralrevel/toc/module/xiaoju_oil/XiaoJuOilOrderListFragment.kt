/*
 * Shows a paged list of fuel orders in a RecyclerView, fetched page by page from
 * xiaoju_oil/order_list and added to orders, which the adapter displays. Loads start from
 * swipe-to-refresh, from scrolling to the last row, from the footer view, or from the retry
 * button. page, pageSize and hasMore track where the next request starts and when paging ends.
 * When the host activity is an OrderListView, it drives an edit mode through batchListener for
 * select-all and batch delete, and while that mode is on reloadPaused blocks scroll paging, the
 * footer and onFirstVisible. Deletes go through OrderDeleter, remove rows locally, then reload
 * from page 1.
 */
package com.ralrevel.toc.module.xiaoju_oil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.data.BaseModel
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import com.ralrevel.toc.module.xiaoju_oil.bean.XiaoJuOrderInfo
import com.google.gson.JsonObject
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.getFragmentScope

import app.extensions.show

import app.extensions.hide

import kotlinx.android.synthetic.main.fragment_xiaoju_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class XiaoJuOilOrderListFragment : BaseFragment(), BooleanListener {

    private lateinit var mDataAdapter: XiaoJueOrderListAdapter
    private var orderListView: OrderListView? = null
    /**
     * renderOrders and removeOrdersById change this list in place rather than replacing it.
     */
    private var orders = ArrayList<XiaoJuOrderInfo>()
    private lateinit var orderFooterView: OrderFooterView

    /**
     * The next page to request. onFirstVisible resets it to 1, and it advances only after a
     * successful response, so a failed request retries the same page.
     */
    private var page = 1
    private var pageSize = 20
    /**
     * Set to false when a page returns fewer than pageSize items while the list is non-empty. For
     * example, with pageSize 20, a reply of 7 orders ends paging.
     */
    private var hasMore = true

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_xiaoju_order, container, false)
    }

    override fun onDestroy() {
        // Runs the activity-scoped unsubscribe extension before the fragment's own teardown.
        activity?.unSubscribeActivity()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when the host activity is not an OrderListView. Every later use goes through ?. so
        // the activity callbacks then do nothing.
        orderListView = activity as? OrderListView
        // Only the visible fragment registers batchListener, so edit-mode events from the activity
        // reach this list.
        if (userVisibleHint) {
            orderListView?.setLoadMoreCallback(batchListener)
        }
        setupViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            orderListView?.setLoadMoreCallback(batchListener)
            if (orders.size == 0) {
                orderListView?.onLoadFinished()
            } else {
                orderListView?.onRetry()
            }
        }
    }

    private fun setupViews() {
        // The empty-state panel is set up here but stays hidden until renderOrders finds no
        // orders.
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        // The retry button requests the current page without resetting page or checking
        // reloadPaused.
        reload.onClick { requestOrderPage() }

        swiperefresh.setColorSchemeResources(R.color.orange)
        // Pull-to-refresh restarts from page 1 through onFirstVisible.
        swiperefresh.setOnRefreshListener {
            onFirstVisible()
        }

        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // batchListener.onEnterEditMode sets mDataAdapter.reloadPaused to true together with edit mode.
                // No paging happens while it is true.
                if (mDataAdapter.reloadPaused) {
                    return
                }
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Paging triggers only when scrolling has stopped with the last adapter position
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == itemCount - 1) {
                    // swiperefresh stays disabled while a page request is in flight.
                    if (hasMore && !swiperefresh.isRefreshing && swiperefresh.isEnabled) {
                        requestOrderPage()
                    } else if (!hasMore) {
                        showToast("没有更多数据了")
                    }
                }
            }
        })

        // activity!! requires the fragment to be attached, which holds when setupViews runs from
        // onViewCreated.
        mDataAdapter = XiaoJueOrderListAdapter(activity!!, orders).also {
            it.setOnDeleteOrderListener(object : XiaoJueOrderListAdapter.DeleteOrderListener {
                override fun onDelete(order: String) {
                    requestDeleteOrders(order)
                }
            })
            // This fragment's onChanged receives the adapter's select-all state.
            it.setOnSelectAllListener(this@XiaoJuOilOrderListFragment)
            it.setSwipeable(true)
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.adapter = mDataAdapter

        orderFooterView = OrderFooterView(requireContext())
        // Like scroll paging, the footer's load-more action is ignored during edit mode.
        orderFooterView.setLoadMoreListener {
            if (!mDataAdapter.reloadPaused) {
                requestOrderPage()
            }
        }
        mDataAdapter.addFooter(orderFooterView)
    }

    override fun onFirstVisible() {
        // Ignored while mDataAdapter.reloadPaused is true, so the list cannot be reloaded during a
        // selection. Otherwise paging restarts from page 1.
        if (mDataAdapter.reloadPaused) {
            return
        }
        hasMore = true
        page = 1
        requestOrderPage()
    }

    /**
     * Handles edit-mode events from the host activity. It is registered in onViewCreated and
     * setUserVisibleHint.
     */
    private val batchListener = object : LoadMoreCallback {
        // Selects every row that is not hidden, or clears the selection.
        override fun onSelectAllChanged(selectAll: Boolean) {
            val selectedIndices = mDataAdapter.getSelectedPositions()
            val hiddenIndices = mDataAdapter.getHiddenPositions()
            val dataCount = mDataAdapter.getDataCount()
            if (selectAll) {
                for (i in 0 until dataCount) {
                    if (!hiddenIndices.contains(i) && !selectedIndices.contains(i)) {
                        // Already-selected indices are skipped so no position is added twice. For
                        // example, with 4 rows, hidden {1} and selected {0}, select-all adds 2 and
                        // 3.
                        selectedIndices.add(i)
                    }
                }
            } else {
                selectedIndices.clear()
            }
            mDataAdapter.notifyDataSetChanged()
        }

        // Deletes the selected orders.
        override fun onDeleteSelected() {
            val delIDs = mDataAdapter.getSelectedPositions()
            if (delIDs.size == 0) {
                showToast("您未选择任何数据")
            } else {
                // Selected positions map to their orderId and are joined with commas. For example,
                // positions 0 and 2 holding ids a and c give "a,c", the format removeOrdersById
                // splits.
                val orderIds = delIDs.map { orders[it].orderId }
                requestDeleteOrders(orderIds.joinToString(","))
            }
        }

        // Reverses onEnterEditMode by re-enabling pull-to-refresh and reloads. The current
        // selection is left as it is.
        override fun onExitEditMode() {
            swiperefresh.isEnabled = true
            mDataAdapter.reloadPaused = false
            mDataAdapter.setEditMode(false)
            mDataAdapter.notifyDataSetChanged()
        }

        override fun onEnterEditMode() {
            swiperefresh.isEnabled = false
            mDataAdapter.reloadPaused = true
            // Each edit session starts with an empty selection.
            mDataAdapter.getSelectedPositions().clear()
            mDataAdapter.setEditMode(true)
            mDataAdapter.notifyDataSetChanged()
        }
    }

    private fun requestDeleteOrders(orderIds: String) {
        // The loading hint stays up until either callback hides it.
        net_hint.showLoading()
        // orderIds is either the comma-joined list from onDeleteSelected or a single id from the
        // adapter's DeleteOrderListener.
        OrderDeleter.deleteOrder(getFragmentScope(), "1003", orderIds, {
            net_hint.hide()
            showToast("删除成功")
            // Rows are removed locally first. onFirstVisible then reloads from page 1 unless
            // mDataAdapter.reloadPaused is still true.
            removeOrdersById(orderIds)
            mDataAdapter.getSelectedPositions().clear()
            orderListView?.onRetry()
            onFirstVisible()
        }, { shouldResetDeleteState, message ->
            net_hint.hide()
            showToast(message)
            if (shouldResetDeleteState) {
                mDataAdapter.getSelectedPositions().clear()
                orderListView?.onRetry()
                onFirstVisible()
            }
        })
    }

    private fun requestOrderPage() {
        // Footer loading state, loading hint and disabled pull-to-refresh mark the request as in
        // flight. onFailed and renderOrders re-enable pull-to-refresh.
        orderFooterView.setStatus(OrderFooterView.STATUS_LOADING)
        net_hint.showLoading()
        swiperefresh.isEnabled = false

        HttpClient.fromFragment(this)
            .addParam("page", "$page")
            .addParam("pageSize", "$pageSize")
            .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("xiaoju_oil/order_list")
            .execute(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(err: String?) {
                    // A response that arrives after the activity is finishing or the view is gone
                    // (swiperefresh null) is dropped.
                    if (activity == null || activity?.isFinishing == true || swiperefresh == null) {
                        return
                    }
                    swiperefresh.isRefreshing = false
                    swiperefresh.isEnabled = true
                    rl_no_record.hide()
                    // With rows already shown, a failure only raises a toast. With none, the full
                    // error hint appears instead.
                    if (orders.size > 0) {
                        net_hint.hide()
                        showToast("网络开小差了，请检查网络！")
                    } else {
                        orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
                        net_hint.showError()
                    }
                }

                override fun onSuccess(json: JsonObject?) {
                    if (activity == null || activity?.isFinishing == true || swiperefresh == null) {
                        return
                    }
                    net_hint.hide()
                    if (json == null) {
                        // A null body or a false status is handled as a failure, so page is not
                        // advanced.
                        onFailed("网络请求失败,请重试")
                        return
                    }
                    val model = BaseModel(json.toString())
                    if (!model.status) {
                        onFailed("网络请求失败,请重试")
                        return
                    }
                    // Orders sit under the list field of the model's data. Missing data falls back
                    // to an empty string before parsing.
                    val data = JsonUtil.getString(model.data ?: "", "list")
                    @Suppress("UNCHECKED_CAST")
                    val list = JsonUtil.parseList(data ?: "", OrderListTypeToken()) as List<XiaoJuOrderInfo>
                    renderOrders(list)
                    // Incremented after renderOrders, which therefore still sees the page just
                    // fetched and clears the list when that page was 1.
                    page++
                }
            })
    }

    /**
     * Merges a fetched page into orders and updates pull-to-refresh, footer, empty state and the
     * host activity. A null page skips the merge but still refreshes the views.
     */
    private fun renderOrders(orders: List<XiaoJuOrderInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        orders?.let {
            orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
            if (page == 1) {
                this.orders.clear()
            }
            if (!it.isEmpty()) {
                this.orders.addAll(it)
            }
            // The this.orders.size > 0 check leaves hasMore true after an empty first page.
            if (it.size < pageSize && this.orders.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
                orderFooterView.setStatus(OrderFooterView.STATUS_END)
            }
        }
        mDataAdapter.notifyDataSetChanged()
        if (page == 1) {
            // A fresh first page scrolls back to the top.
            recyclerview.scrollToPosition(0)
        }
        if (this.orders.size == 0) {
            rl_no_record.show()
            orderListView?.onLoadFinished()
        } else if (this.orders.size > 0) {
            rl_no_record.hide()
            orderListView?.refreshData()
        }
    }

    /**
     * Forwards the adapter's select-all state to the host activity's setLoading.
     */
    override fun onChanged(isChecked: Boolean) {
        orderListView?.setLoading(isChecked)
    }

    private fun removeOrdersById(orderIds: String) {
        // Splits on commas and drops trailing empty entries, so "a,b," gives a and b.
        val array = orderIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (str in array) {
            val dataSource = orders
            val dataCount = dataSource.size
            // Only the first order with a matching id is removed for each entry. The break ends
            // the loop right after removeAt, so no index is read after the list shrinks.
            for (index in 0 until dataCount) {
                val order = dataSource[index]
                if (order.orderId == str) {
                    dataSource.removeAt(index)
                    break
                }
            }
        }
    }
}
