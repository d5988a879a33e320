/*
 * Shows a server-backed, paged list of orders with pull-to-refresh, paging when the list reaches
 * its end, and an edit mode for deleting one or many orders. loadOrders requests the current page
 * and appends the parsed rows to orders. The adapter holds that same list, so the fragment changes
 * it and then notifies the adapter. onFirstVisible resets paging to page 1 and is triggered by
 * pull-to-refresh, EventBus messages and deletions. A host activity that implements OrderListView
 * drives edit mode through selectionCallback and is told when loading finishes or the rows change.
 */
package com.ralrevel.toc.module.accident

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getFragmentScope

import app.extensions.hide

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import com.privetor.activity.OrderListView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.fragment.BaseFragment
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.data.accident.AccidentOrderListBean
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.ralrevel.toc.module.order.OrderDeleter
import com.ralrevel.toc.module.order.OrderFooterView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * setupViews must run before loadOrders, onFirstVisible or any selectionCallback method, because
 * the adapter and the footer are lateinit and are only assigned there.
 */
class AccidentOrderListFragment : BaseFragment(), BooleanListener {
    /**
     * Stays null when the host activity does not implement OrderListView.
     */
    private var listener: OrderListView? = null
    /**
     * Next page to request. It rises only after a response parses to a non-null list, so a failed
     * request asks for the same page again.
     */
    private var page = 1
    var orders: ArrayList<AccidentOrderListBean> = ArrayList()
    /**
     * Set when an empty page arrives while rows already exist. It stops scroll paging until
     * onFirstVisible clears it.
     */
    private var noMoreData = false
    private lateinit var accidentListAdapter: AccidentListAdapter
    private lateinit var orderFooterView: OrderFooterView
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    /**
     * Disabling swipe refresh here also guards against overlapping requests, because the scroll
     * listener skips loading while refresh is disabled. Each outcome below turns it back on.
     */
    fun loadOrders() {
        orderFooterView.setStatus(OrderFooterView.STATUS_LOADING)
        net_hint!!.showLoading()
        swiperefresh!!.isEnabled = false
        val params = HashMap<String, String>()
        params["page"] = "" + page
        HttpClient.fromFragment(this)
            .url("api/inception/order_authorized/insurance_order_list")
            .params(params)
            .params(ApiClient.defaultParams())
            .build()
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(message: String?) {
                    // The response can arrive after the activity or view is gone, when the
                    // synthetic view references are null.
                    if (activity == null || activity!!.isFinishing) return
                    if (swiperefresh == null) {
                        return
                    }
                    orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
                    swiperefresh!!.isRefreshing = false
                    swiperefresh!!.isEnabled = true
                    rl_no_record!!.hide()
                    // Existing rows stay visible and get a toast; an empty list instead shows the
                    // full-screen error with its reload button.
                    if (orders.size > 0) {
                        net_hint.hide()
                        showToast(getString(R.string.network_error))
                    } else net_hint!!.showNetError()
                }

                override fun onSuccess(response: JsonObject?) {
                    if (!LocationChecks.isActivityValid(activity)) return
                    if (response == null) {
                        // A null body and a false status both go through onFailed, so the UI
                        // unlocks the same way.
                        onFailed(getString(R.string.network_error))
                        return
                    }
                    val status = response["status"]
                    if (!status.asBoolean) {
                        onFailed(getString(R.string.network_error))
                        return
                    }
                    if (swiperefresh == null) {
                        return
                    }
                    net_hint.hide()
                    swiperefresh!!.isRefreshing = false
                    swiperefresh!!.isEnabled = true
                    try {
                        val data = response.getAsJsonArray("data")
                        val gson = Gson()
                        val type = object : TypeToken<ArrayList<AccidentOrderListBean>>() {}.type
                        val list = gson.fromJson<ArrayList<AccidentOrderListBean>>(data.toString(), type)
                        if (list != null) {
                            // Page 1 is a fresh load, so old rows and disabled positions are
                            // dropped before the new rows are added.
                            if (page == 1) {
                                orders.clear()
                                accidentListAdapter.clearDisabledPositions()
                            }
                            if (list.size > 0) {
                                orders.addAll(list)
                                // Disabled positions are recomputed over the whole list after each
                                // append.
                                accidentListAdapter.computeDisabledPositions(orders)
                                orderFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
                            } else if (list.size <= 0) {
                                if (orders.size > 0) {
                                    noMoreData = true
                                    orderFooterView.setStatus(OrderFooterView.STATUS_END)
                                    showToast("没有更多数据了")
                                }
                            }
                            accidentListAdapter.notifyDataSetChanged()
                            if (page == 1) recyclerview.scrollToPosition(0)
                            // The host gets onLoadFinished for an empty list and refreshData
                            // otherwise.
                            if (orders.size == 0) {
                                rl_no_record!!.show()
                                listener!!.onLoadFinished()
                            } else if (orders.size > 0) {
                                rl_no_record!!.hide()
                                listener!!.refreshData()
                            }
                            page++
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    override fun onDestroy() {
        val activity: FragmentActivity? = getActivity()
        if (null != activity) {
            unSubscribeActivity(activity)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Paired with the registration in onViewCreated, so events stop arriving once the views
        // are torn down.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener = activity as? OrderListView
        // The callback goes to the host only when this fragment is the visible one.
        // setUserVisibleHint hands it over later when the fragment becomes visible.
        if (null != listener && userVisibleHint) listener!!.setLoadMoreCallback(selectionCallback)
        setupViews()
        // Registration comes after setupViews, so a message that calls onFirstVisible finds the
        // adapter initialized.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        // Reload requests the current page without resetting paging.
        reload.onClick { loadOrders() }
        swiperefresh!!.setColorSchemeResources(R.color.orange)
        swiperefresh!!.setOnRefreshListener { onFirstVisible() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // No paging while edit mode is on.
                if (accidentListAdapter.selectAllEnabled) return
                val manager = recyclerview.layoutManager as LinearLayoutManager
                // This is the manager's total item count, so the check fires when the last item is
                // visible once scrolling stops. For example, with 21 items the list loads when
                // index 20 is visible.
                val visibleItemCount = manager.itemCount
                val lastVisibleItem = manager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisibleItem == visibleItemCount - 1) {
                        if (noMoreData) return
                        if (swiperefresh!!.isRefreshing) return
                        if (!swiperefresh!!.isEnabled) return
                        loadOrders()
                    }
                }
            }
        })
        // The adapter receives the same orders instance, so positions in its selection index
        // directly into orders.
        accidentListAdapter = AccidentListAdapter(activity!!, orders)
        accidentListAdapter.setOnDeleteListener(object : AccidentListAdapter.OnDeleteListener {
            override fun onDelete(order: String) {
                deleteOrder(order)
            }
        })
        val manager = LinearLayoutManager(activity)
        recyclerview.layoutManager = manager
        // The adapter reports loading changes back through onChanged.
        accidentListAdapter.setSelectionCallback(this)
        accidentListAdapter.setSwipeEnabled(true)
        recyclerview.adapter = accidentListAdapter
        orderFooterView = OrderFooterView(requireContext())
        orderFooterView.setLoadMoreListener {
            if (accidentListAdapter.selectAllEnabled) return@setLoadMoreListener
            loadOrders()
        }
        accidentListAdapter.addFooter(orderFooterView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receivedMsg(msg: EventType) {
        when (msg) {
            EventType.MESSAGE_COUNT -> {
                val data = msg.value
                // The message value must be a map whose "a" entry names the source. Only the two
                // sources below reload the list.
                if (data is HashMap<*, *>) {
                    val from = data["a"] as String?
                    if (("C2C_INS_QUERY_OUT" == from) || ("C2C_MTA_QUERY_HIS_FAILED" == from)) //刷新订单列表
                        onFirstVisible()
                }
            }
            else -> {
            }
        }
    }

    override fun onFirstVisible() {
        // Edit mode blocks the reload, so rows cannot shift under an active selection.
        if (accidentListAdapter.selectAllEnabled) return
        //加载第一页数据；
        noMoreData = false
        page = 1
        loadOrders()
    }

    override fun onChanged(loading: Boolean) {
        // Forwards the adapter's loading state to the host, if there is one.
        listener?.setLoading(loading)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before onViewCreated, while listener is still null. In that case nothing
        // happens here, and onViewCreated hands over the callback instead.
        if (isVisibleToUser) {
            if (null != listener) {
                listener!!.setLoadMoreCallback(selectionCallback)
                if (orders.size == 0) {
                    listener!!.onLoadFinished()
                } else {
                    listener!!.onRetry()
                }
            }
        }
    }

    /**
     * Built when the fragment is constructed, but each method reaches the adapter. The host must
     * call these only after the view is set up.
     */
    private val selectionCallback = object : LoadMoreCallback {
        override fun onSelectAllChanged(selectAll: Boolean) {
            val selection = accidentListAdapter.selectedPositions
            val disabled = accidentListAdapter.disabledPositions
            val count = accidentListAdapter.getDataCount()
            if (selectAll) //全选
            {
                // For example, with a count of 5, disabled {1} and selection [3], select-all gives
                // [3, 0, 2, 4].
                for (i in 0 until count) if (!disabled.contains(i) && !selection.contains(i)) selection.add(i)
            } else selection.clear()
            accidentListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() {
            val selection = accidentListAdapter.selectedPositions
            // This check also keeps reduce below from running on an empty list, where it throws.
            if (selection.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val selectedOrderIds = ArrayList<String>()
            for (i in selection.indices) {
                selectedOrderIds.add(orders[selection[i]].order_id)
            }
            // Joins the ids with commas, for example ["a1", "b2"] becomes "a1,b2", which is the
            // format removeOrders splits.
            val order = selectedOrderIds.reduce { order, other -> "$order,$other" }
            deleteOrder(order)
        }

        override fun onExitEditMode() {
            // Turning these flags off restores refresh and scroll paging.
            swiperefresh!!.isEnabled = true
            accidentListAdapter.selectAllEnabled = false
            accidentListAdapter.setEditMode(false)
            accidentListAdapter.notifyDataSetChanged()
        }

        override fun onEnterEditMode() {
            // Refresh is blocked while editing so a reload cannot reorder rows under the
            // selection. onExitEditMode turns it back on.
            swiperefresh!!.isEnabled = false
            // While this flag is true, onFirstVisible, scroll paging and footer paging all return
            // early.
            accidentListAdapter.selectAllEnabled = true
            accidentListAdapter.selectedPositions.clear()
            accidentListAdapter.setEditMode(true)
            accidentListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Serves both a single swipe delete and the batch delete from edit mode. On success the rows
     * are removed locally before page 1 is reloaded, and that reload is skipped while edit mode is
     * still on.
     */
    private fun deleteOrder(order: String) {
        net_hint.showLoading()
        val businessType = "6"
        OrderDeleter.deleteOrder(
            getFragmentScope(this),
            businessType,
            order,
            success = {
                net_hint.hide()
                showToast("删除成功")
                //删除；刷新；
                removeOrders(order)
                accidentListAdapter.selectedPositions.clear()
                listener?.onRetry()
                onFirstVisible()
            },
            error = { isCodeError, message ->
                net_hint.hide()
                showToast(message)
                if (isCodeError) {
                    // Only a code error clears the selection and reloads. Other errors keep the
                    // selection so the delete can be retried.
                    accidentListAdapter.selectedPositions.clear()
                    listener?.onRetry()
                    onFirstVisible()
                }
            })
    }

    private fun removeOrders(orderIds: String) {
        // Trailing empty pieces are dropped, so "a1,b2," yields "a1" and "b2".
        orderIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .forEach { orderId ->
                for (i in orders.indices) {
                    val order = orders[i]
                    // Only the first row with a matching id is removed. The break after removeAt
                    // stops the loop before it runs on indices that have shifted.
                    if (order.order_id == orderId) orders.removeAt(i) else continue
                    break
                }
            }
    }
}
