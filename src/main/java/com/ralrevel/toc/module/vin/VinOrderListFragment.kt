/*
 * Shows a paged list of VIN query orders fetched from the server, with pull-to-refresh,
 * load-on-scroll-end, a footer load-more trigger and an edit mode for selecting and deleting
 * orders. loadOrders requests the current page and, on success, adds the parsed VinOrderBean items
 * to orderList (clearing it first on page 1), then advances page; onFirstVisible resets page and
 * hasMore to start over. The host activity, when it implements OrderListView, drives select-all,
 * delete and edit through orderActionListener and is told whether the list is empty or filled.
 * Deletions go through OrderDeleter and then reload from page 1, and a VIN_ORDER_LIST_REFRESH
 * event on EventBus also reloads.
 */
package com.ralrevel.toc.module.vin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import app.extensions.getFragmentScope

import app.extensions.hide

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.caltevio.component.NetHintView
import com.privetor.fragment.BaseFragment
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.data.vin.VinOrderBean
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * VIN查询订单Fragment
 */
class VinOrderListFragment : BaseFragment(), BooleanListener {
    /**
     * Set by a safe cast in onViewCreated, so it stays null when the activity does not implement
     * OrderListView; every use is null-safe, so host updates are then skipped.
     */
    private var hostActivity: OrderListView? = null

    /**
     * Created in setupViews; any path that reaches it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vinListAdapter: VinListAdapter
    private lateinit var orderFooterView: OrderFooterView

    override fun onDestroy() {
        activity?.let { unSubscribeActivity(it) }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The isRegistered check matches the guarded register in onViewCreated, so registration
        // stays balanced when the view is recreated, and refresh events are not delivered while no
        // view exists.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handed to the host activity whenever this page is visible, so the host's select-all, delete
     * and edit actions act on this list.
     */
    private val orderActionListener = object : LoadMoreCallback {
        override fun onSelectAllChanged(selectAll: Boolean) {
            // This is the adapter's own list, changed in place, so the adapter sees the new
            // selection without a setter call.
            val selectedPosition: MutableList<Int> = vinListAdapter.getSelectedPositions()
            val disabledPositions: MutableList<Int> = vinListAdapter.getDisabledPositions()
            val size: Int = vinListAdapter.getDataCount()
            if (selectAll) {
                // Example: with 5 rows and disabled [1,3], selecting all adds 0, 2 and 4; rows
                // already selected stay and none is added twice.
                for (i in 0 until size) {
                    if (!disabledPositions.contains(i)) {
                        if (!selectedPosition.contains(i))
                            selectedPosition.add(i)
                    }
                }
            } else {
                selectedPosition.clear()
            }
            vinListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() {
            // An empty selection only shows a toast and sends no request.
            val selectedPosition = vinListAdapter.getSelectedPositions()
            if (selectedPosition.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val deleteIds = ArrayList<String>()
            val size = selectedPosition.size
            for (i in 0 until size) {
                val position = selectedPosition[i]
                // Selected positions index into orderList, so they must still match the current
                // list order.
                deleteIds.add(orderList[position].order_id)
            }
            // Joins the ids with commas, e.g. ["a1","b2","c3"] becomes "a1,b2,c3"; reduce throws
            // on an empty list, which the size check above rules out.
            val orders = deleteIds.reduce { acc, s -> acc + "," + s }
            deleteOrders(orders)
        }

        /**
         * 编辑
         */
        override fun onEnterEditMode() {
            // Disabling the refresh layout also stops scroll paging, since the scroll listener
            // requires isEnabled; setRequerying(true) makes onFirstVisible, the scroll listener
            // and the footer skip loading.
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            swipeRefreshLayout.isEnabled = false
            vinListAdapter.setRequerying(true)
            vinListAdapter.setEditMode(true)
            vinListAdapter.notifyDataSetChanged()
        }

        /**
         * 编辑完成
         */
        override fun onExitEditMode() {
            // Restores both switches so pull-to-refresh and paging work again.
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            swipeRefreshLayout.isEnabled = true
            vinListAdapter.setRequerying(false)
            vinListAdapter.setEditMode(false)
            vinListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The fragment is registered as the adapter's selection callback, and this forwards its
     * boolean to the host's loading state.
     */
    override fun onChanged(loading: Boolean) {
        hostActivity?.setLoading(loading)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.hostActivity = activity as? OrderListView
        hostActivity?.run {
            // Only a page that is visible claims the host's callback here; setUserVisibleHint
            // claims it again when the page becomes visible later.
            if (userVisibleHint) {
                setLoadMoreCallback(orderActionListener)
            }
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        setupViews()
    }

    private fun setupViews() {
        // The empty-state placeholder is filled in now but stays hidden until a load leaves the
        // list empty.
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.maintanence_history_empty)
        val tvMain = requireView().findViewById<TextView>(R.id.tv_main)
        tvMain.text = resources.getString(R.string.no_maintanance_query_history)
        hide(requireView().findViewById<RelativeLayout>(R.id.rl_no_record))

        val reloadView = requireView().findViewById<TextView>(R.id.reload)
        // Retry requests the current page without resetting page or hasMore.
        reloadView.onClick { loadOrders() }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipeRefreshLayout.setColorSchemeResources(R.color.orange)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh restarts from page 1 through onFirstVisible.
                onFirstVisible()
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (vinListAdapter.isRequerying()) return
                val recyclerViews = requireView().findViewById<RecyclerView>(R.id.recyclerview)
                val lm: LinearLayoutManager = recyclerViews.layoutManager as LinearLayoutManager
                val totalItemCount = lm.itemCount
                // Example: with itemCount 21, lastDisplayItem is 20, so the next page loads only
                // when scrolling stops with position 20 visible.
                val lastDisplayItem = totalItemCount - 1 // 最后一项下标 总数-1
                val lastVisibleItem: Int = lm.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == lastDisplayItem) {
                    // hasMore becomes false once a page comes back empty, which stops further
                    // scroll loads until a reset.
                    if (hasMore) {
                        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                        // This avoids starting a second request while a pull-to-refresh or
                        // another page request is running.
                        if (!swipeRefreshLayout.isRefreshing && swipeRefreshLayout.isEnabled) {
                            loadOrders()
                        }
                    }
                }
            }
        })
        // The adapter is built over orderList; the code below changes that list in place and calls
        // notifyDataSetChanged instead of giving the adapter new data.
        vinListAdapter = VinListAdapter(activity!!, orderList)
        vinListAdapter.setDeleteOrderListener(object : VinListAdapter.DeleteOrderCallback {
            // A single-row delete from the adapter uses the same path as deleting a selection.
            override fun onOrderDelete(order: String) {
                deleteOrders(order)
            }
        })
        vinListAdapter.setSelectionCallback(this)
        vinListAdapter.setSwipeEnabled(true)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = vinListAdapter
        this.orderFooterView = OrderFooterView(requireContext())
        // The footer trigger is ignored in edit mode, as scroll paging is.
        this.orderFooterView.setLoadMoreListener {
            if (!vinListAdapter.isRequerying()) {
                loadOrders()
            }
        }
        vinListAdapter.addFooter(orderFooterView)
    }

    private fun removeOrderIds(deleteOrderIds: String) {
        // Example: "a,b," splits into ["a","b",""], and dropLastWhile drops the trailing empty id.
        val deleteIds = deleteOrderIds.split(",".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        for (id in deleteIds) {
            val size = orderList.size
            for (i in 0 until size) {
                val order = orderList[i]
                if (order.order_id == id) {
                    // The break is needed: after removeAt the list is shorter than the size taken
                    // before the loop, so continuing would index past its end; only the first
                    // match per id is removed.
                    orderList.removeAt(i)
                    break
                }
            }
        }
        vinListAdapter.notifyDataSetChanged()
    }

    /**
     * 删除订单
     */
    private fun deleteOrders(orders: String) {
        // The first lambda handles a finished delete by removing rows locally and reloading; the
        // second shows the returned message and reloads only when its flag is true.
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        OrderDeleter.deleteOrder(getFragmentScope(), "1", orders, {
            hide(requireView().findViewById<NetHintView>(R.id.net_hint))
            showToast("删除成功")
            removeOrderIds(orders)
            // Old positions would point at removed or shifted rows, so the selection is dropped.
            vinListAdapter.getSelectedPositions().clear()
            hostActivity?.onRetry()
            // onFirstVisible returns early in edit mode, so then only the local removal is shown.
            onFirstVisible()
        }) { success, message ->
            hide(requireView().findViewById<NetHintView>(R.id.net_hint))
            showToast(message)
            if (success) {
                vinListAdapter.getSelectedPositions().clear()
                hostActivity?.onRetry()
                onFirstVisible()
            }
        }
    }

    override fun onFirstVisible() {
        if (vinListAdapter.isRequerying()) return
        // Resetting hasMore lets paging resume after an earlier empty page.
        hasMore = true
        page = 1
        loadOrders()
    }

    /**
     * Set to false only when a later page returns no items while the list already has some.
     */
    private var hasMore = true
    /**
     * Next page to request; it advances only after a response is parsed, so a failed request
     * retries the same page.
     */
    private var page = 1

    fun loadOrders() {
        orderFooterView.setStatus(2)
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // Disabled for the whole request; the scroll listener checks this to avoid a second
        // request.
        swipeRefreshLayout.isEnabled = false
        val map = HashMap<String, String>()
        map["page"] = "" + page
        HttpClient.fromFragment(this)
            .url("api/inception/order_authorized/vin_order_list")
            .build()
            .addParams(ApiClient.defaultParams())
            .addParams(map)
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    // Also reached from onSuccess when the response is null or its status is
                    // false.
                    if (LocationChecks.isActivityValid(activity)) {
                        // Returns without touching the UI once the fragment's view is gone.
                        val swipeRefreshLayout = this@VinOrderListFragment.view
                            ?.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                                ?: return

                        orderFooterView.setStatus(0)
                        swipeRefreshLayout.isRefreshing = false
                        swipeRefreshLayout.isEnabled = true
                        hide(requireView().findViewById<RelativeLayout>(R.id.rl_no_record))
                        // With orders already shown a failure is only a toast; with none, the
                        // full-screen error view is shown.
                        if (orderList.size > 0) {
                            hide(requireView().findViewById<NetHintView>(R.id.net_hint))
                            showToast(getString(R.string.network_error))
                        } else {
                            requireView().findViewById<NetHintView>(R.id.net_hint).showError()
                        }
                    }
                }

                override fun onSuccess(jsonObject: JsonObject?) {
                    // A response arriving after the fragment lost its activity or view is ignored.
                    if (activity == null || this@VinOrderListFragment.view == null) return
                    if (jsonObject == null) {
                        onFailed(getString(R.string.network_error))
                        return
                    }
                    // The response must carry a boolean status; false is handled as a network
                    // failure.
                    val isSucc = jsonObject["status"].asBoolean
                    if (!isSucc) {
                        onFailed(getString(R.string.network_error))
                        return
                    }
                    val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                    swipeRefreshLayout.isRefreshing = false
                    swipeRefreshLayout.isEnabled = true
                    hide(requireView().findViewById<NetHintView>(R.id.net_hint))
                    try {
                        val jsonElement = jsonObject.getAsJsonArray("data")
                        val vinOrderBeans: ArrayList<VinOrderBean> = Gson().fromJson<ArrayList<VinOrderBean>>(
                            jsonElement.toString(),
                            object : TypeToken<ArrayList<VinOrderBean>>() {}.type
                        ) ?: return
                        // Page 1 replaces the list, so a refresh does not keep stale rows or
                        // disabled positions.
                        if (page == 1) { // 清空界面
                            orderList.clear()
                            vinListAdapter.clearDisabledPositions()
                        }
                        orderFooterView.setStatus(0)
                        if (vinOrderBeans.size > 0) {
                            orderList.addAll(vinOrderBeans)
                            vinListAdapter.updateDisabledPositions(orderList)
                        } else if (vinOrderBeans.size <= 0 && orderList.size > 0) {
                            hasMore = false
                            showToast("没有更多数据了")
                            orderFooterView.setStatus(1)
                        }
                        vinListAdapter.notifyDataSetChanged()
                        // After a reload the list returns to the top.
                        if (page == 1) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerview)
                                .scrollToPosition(0) // 跳到列表第一个
                        }
                        // The host learns whether the list ended up empty or filled.
                        if (orderList.size == 0) {
                            show(requireView().findViewById<RelativeLayout>(R.id.rl_no_record))
                            hostActivity?.onLoadFinished()
                        } else if (orderList.size > 0) {
                            hide(requireView().findViewById<RelativeLayout>(R.id.rl_no_record))
                            hostActivity?.refreshData()
                        }
                        // page advances even after an empty page.
                        page++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * 监听事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: EventType) {
        // Delivered on the main thread; any other event type is ignored.
        if (event == EventType.VIN_ORDER_LIST_REFRESH) {
            onFirstVisible()
        }
    }

    /**
     * 显示当前页面
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible claims the host callback and reports the list state: onLoadFinished
        // when empty, onRetry otherwise.
        if (isVisibleToUser) {
            hostActivity?.run {
                setLoadMoreCallback(orderActionListener)
                if (orderList.size == 0) {
                    onLoadFinished()
                } else {
                    onRetry()
                }
            }
        }
    }

    /**
     * Shared with the adapter and read by position in the delete paths, so its order must match
     * what the adapter shows.
     */
    var orderList = arrayListOf<VinOrderBean>()

    override fun createContentView(
        inflater: LayoutInflater?,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // Inflated without attaching to group; a null inflater throws here.
        var view = inflater!!.inflate(
            R.layout.fragment_vin_order,
            group, false
        )
        return view
    }
}
