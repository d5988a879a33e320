/*
 * Shows a paged list of detection orders in a RecyclerView, fed by VehicleDetectionApi and cleared
 * by OrderDeleter. Pages load on pull-to-refresh, on an idle scroll that reaches the last row, or
 * from the footer. The host activity is cast to OrderListView and drives edit mode through
 * loadMoreCallback, and the fragment reports back through setLoading, onLoadFinished, refreshData
 * and onRetry. The orders list is the same instance the adapter holds, and page and hasMore carry
 * the paging state. onFirstVisible restarts at page 1, and while the adapter's marked flag is set,
 * refreshing and loading more are suppressed.
 */
package com.ralrevel.toc.module.vehicle_detection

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

import app.extensions.unSubscribeActivity

import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import com.ralrevel.toc.module.vehicle_detection.adapter.VehicelDetectionListAdapter
import com.ralrevel.toc.module.vehicle_detection.bean.DetectionOrder
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionOrderEntry
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements BooleanListener so the adapter's selection changes reach the host through onChanged.
 */
class VehicelDetectionOrderListFragment : BaseFragment(), BooleanListener {

    private var orderListView: OrderListView? = null
    /**
     * The next page to request, counted from 1; it advances only after a successful response.
     */
    private var page = 1
    /**
     * The adapter is given this same list, so changes made here show up after
     * notifyDataSetChanged.
     */
    var orders = ArrayList<DetectionOrder>()
    /**
     * Cleared when an empty page arrives while rows already exist, and set again by
     * onFirstVisible.
     */
    private var hasMore = true
    private lateinit var orderFooterView: OrderFooterView
    private lateinit var detectionAdapter: VehicelDetectionListAdapter
    /**
     * The host activity calls this for its bulk edit actions; it is registered only while this
     * fragment is visible to the user.
     */
    private val loadMoreCallback = object : LoadMoreCallback {

        // With loading true, every position that is not disabled gets selected, so 5 rows with
        // disabled {1} give {0,2,3,4}; with false the selection is emptied.
        override fun onSelectAllChanged(loading: Boolean) {
            val selected = detectionAdapter.selectedPositions
            val disabledPositions = detectionAdapter.disabledPositions
            val dataCount = detectionAdapter.getDataCount()
            if (loading) {
                (0 until dataCount).forEach {
                    if (!disabledPositions.contains(it) && !selected.contains(it)) {
                        selected.add(it)
                    }
                }
            } else {
                selected.clear()
            }
            detectionAdapter.notifyDataSetChanged()

        }

        override fun onDeleteSelected() {
            val selectedIndex = detectionAdapter.selectedPositions
            if (selectedIndex.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            // Maps the selected positions to order ids, drops any past the end of orders and joins
            // them with commas, so positions [0,2] over ids A,B,C give "A,C".
            deleteOrders(selectedIndex.mapNotNull {
                if (it <= orders.size - 1) {
                    orders[it].orderId
                } else null
            }.reduce { acc, i ->
                "$acc,$i"
            })
        }

        override fun onEnterEditMode() {
            // Pull-to-refresh is turned off so a reload cannot replace rows during selection, and
            // the selection starts empty.
            swiperefresh.isEnabled = false
            detectionAdapter.marked = true
            detectionAdapter.selectedPositions.clear()
            detectionAdapter.setEditMode(true)
            detectionAdapter.notifyDataSetChanged()
        }

        override fun onExitEditMode() {
            swiperefresh.isEnabled = true
            detectionAdapter.marked = false
            detectionAdapter.setEditMode(false)
            detectionAdapter.notifyDataSetChanged()
        }


    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onDestroy() {
        activity?.let {
            unSubscribeActivity(it)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A nullable cast, so a missing activity gives null, but a host that is not an
        // OrderListView throws.
        orderListView = activity as OrderListView?
        if (userVisibleHint) {
            orderListView?.setLoadMoreCallback(loadMoreCallback)
        }
        setupViews()
    }

    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)

        hide(rl_no_record)
        reload.onClick { loadOrders() }
        swiperefresh.setColorSchemeResources(R.color.orange)
        // A refresh goes through onFirstVisible, so it resets paging and is ignored in edit mode.
        swiperefresh.setOnRefreshListener { onFirstVisible() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (detectionAdapter.marked) {
                    return
                }
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                // This is the index of the last item. Loading needs an idle scroll with that item
                // visible, more pages left, and the refresh control neither refreshing nor
                // disabled. loadOrders disables it while a request runs, which blocks repeat
                // requests.
                val totalItemCount = layoutManager.getItemCount() - 1
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && hasMore) {
                    if (swiperefresh.isRefreshing || !swiperefresh.isEnabled) {
                    } else loadOrders()
                }
            }
        })
        detectionAdapter = VehicelDetectionListAdapter(activity!!, orders)
        detectionAdapter.setOnDeleteListener(object : VehicelDetectionListAdapter.OnDeleteListener {
            override fun onDelete(order: String) {
                deleteOrders(order)
            }
        })
        detectionAdapter.setOnSelectionChangedListener(this)
        detectionAdapter.setSwipeEnabled(true)
        val manager = LinearLayoutManager(activity)
        recyclerview.layoutManager = manager
        recyclerview.adapter = detectionAdapter

        orderFooterView = OrderFooterView(requireContext())
        // The footer's load request is ignored while the adapter's marked flag is set.
        orderFooterView.setLoadMoreListener {
            if (detectionAdapter.marked) {
            } else {
                loadOrders()
            }
        }
        detectionAdapter.addFooter(orderFooterView)
    }

    override fun onChanged(changed: Boolean) {
        orderListView?.setLoading(changed)
    }

    /**
     * The start callback disables refresh until onOrdersLoaded or the failure branch turns it back
     * on. The activity and view checks skip UI work once the fragment is gone.
     */
    fun loadOrders() {
        VehicleDetectionApi.getOrderList(activity, page.toString(), "20",
                { // onStart
                    orderFooterView.setStatus(2)
                    net_hint.showLoading()
                    swiperefresh.isEnabled = false
                }, { success, _, res ->
            hide(net_hint)
            if (success && activity != null && activity?.isFinishing != true && swiperefresh != null) {
                val parseObject = JsonUtil.parseObject(res, VehicleDetectionOrderEntry::class.java) as? VehicleDetectionOrderEntry
                onOrdersLoaded(parseObject?.list)
                // This is incremented after onOrdersLoaded, so that method's page == 1 check still
                // refers to the page just fetched.
                page += 1
            } else if (activity != null && activity?.isFinishing != true && swiperefresh != null) {
                //请求失败
                orderFooterView.setStatus(0)
                swiperefresh.isRefreshing = false
                swiperefresh.isEnabled = true
                hide(rl_no_record)
                // A failure with rows on screen keeps them and shows a toast; with no rows, the
                // full network error hint replaces the list.
                if (orders.size > 0) {
                    hide(net_hint)
                    showToast("网络开小差了，请检查网络！")
                } else {
                    net_hint.showBadNetwork()
                }
            }
        })
    }

    /**
     * orderIds is comma-separated. After a success, or after an error whose flag is true, the
     * selection is cleared, the host is told to retry, and the list reloads from page 1.
     */
    private fun deleteOrders(orderIds: String) {
        net_hint.showLoading()
        OrderDeleter.deleteOrder(getFragmentScope(this), "35", orderIds,
                success = {
                    hide(net_hint)
                    removeOrders(orderIds)
                    showToast("删除成功")
                    detectionAdapter?.selectedPositions?.clear()
                    orderListView?.onRetry()
                    onFirstVisible()
                },
                error = { shouldShowToast, msg ->
                    hide(net_hint)
                    showToast(msg)
                    if (shouldShowToast) {
                        detectionAdapter?.selectedPositions?.clear()
                        orderListView?.onRetry()
                        onFirstVisible()
                    }
                }
        )
    }

    private fun removeOrders(ids: String) {
        val idArr = ids.split(",".toRegex()).toTypedArray()
        idArr.forEach { id ->
            for (i in orders.indices) {
                if (orders[i].orderId.equals(id, true)) {
                    orders.removeAt(i)
                    break
                }
            }
        }
    }

    /**
     * A null list only restores the refresh state. Page 1 replaces the rows, and an empty page on
     * top of existing rows ends paging. An empty first page leaves hasMore true and shows the
     * empty view.
     */
    private fun onOrdersLoaded(res: List<DetectionOrder>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        //成功
        if (null != res) {
            orderFooterView.setStatus(0)

            if (page == 1) {
                orders.clear()
                detectionAdapter.clearDisabledPositions()
            }
            if (res.isNotEmpty()) {
                orders.addAll(res)
                detectionAdapter.updateDisabledPositions(orders)
            } else if (res.isEmpty() && orders.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
                orderFooterView.setStatus(1)

            }
        }
        detectionAdapter.notifyDataSetChanged()
        if (page == 1)
            recyclerview.scrollToPosition(0)
        if (orders.size == 0) {
            show(rl_no_record)
            orderListView?.onLoadFinished()
        } else if (orders.size > 0) {
            hide(rl_no_record)
            orderListView?.refreshData()
        }

    }

    /**
     * Skipped in edit mode so the current selection is not lost; otherwise paging restarts from
     * the first page.
     */
    override fun onFirstVisible() {
        if (detectionAdapter?.marked == true) {
            return
        }
        hasMore = true
        page = 1
        loadOrders()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming visible, this fragment takes back the host's callback and tells the host
        // whether it has any rows.
        if (isVisibleToUser && activity != null) {
            orderListView?.setLoadMoreCallback(loadMoreCallback)
            if (orders.size == 0) {
                orderListView?.onLoadFinished()
            } else {
                orderListView?.onRetry()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
