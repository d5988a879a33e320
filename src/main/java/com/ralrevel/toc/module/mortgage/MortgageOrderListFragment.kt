/*
 * Shows a paged list of mortgage orders loaded from "car_mortgage/order_list", with
 * pull-to-refresh, paging when the list is scrolled to its end, and single or batch deletion
 * through "car_mortgage/delete". The host MyOrderActivity drives batch selection through
 * batchSelectListener, and the fragment reports its state back through refreshData,
 * onLoadFinished, onRetry and setLoading. loadOrders requests the current page and applyListData
 * merges the result into listData, which is the same list object handed to the adapter. setupViews
 * creates the adapter in onViewCreated, so no load or selection call may run before it.
 */
package com.ralrevel.toc.module.mortgage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.extensions.hide

import app.extensions.show

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.data.BaseModel
import com.privetor.data.JsonObjectInfo
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements BooleanListener so the adapter's select-all state, received in onChanged, can be
 * passed on to the activity.
 */
class MortgageOrderListFragment : BaseFragment(), BooleanListener {
    /**
     * Assigned only in setupViews; any access before onViewCreated throws because the property is
     * lateinit.
     */
    private lateinit var adapter: MortgageListAdapter
    /**
     * Set in onViewCreated by casting the host activity; the cast throws if the host is not a
     * MyOrderActivity.
     */
    private var orderActivity: MyOrderActivity? = null

    /**
     * 用户操作
     */
    private val batchSelectListener = object : LoadMoreCallback {
        // Joins the orderIds at the selected adapter positions into one comma-separated string,
        // e.g. positions [0, 2] over ids "a", "b", "c" give "a,c". The empty check also keeps
        // reduce from throwing on an empty list.
        override fun onDeleteSelected() {
            val selections = adapter.selectedPositions
            if (selections.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val select = mutableListOf<String>()
            for (i in 0 until selections.size) {
                select.add(listData[selections[i]].orderId)
            }
            val ids = select.reduce { acc, s -> acc + "," + s }
            deleteOrders(ids)
        }

        // Select-all adds every position that is neither disabled nor already chosen, e.g. total
        // 4, disabled {1} and selected {0} give {0, 2, 3}; deselect clears everything.
        override fun onSelectAllChanged(selectedAll: Boolean) {
            val selections = adapter.selectedPositions
            val disabledPositions = adapter.disabledPositions
            val total = adapter.itemCount

            if (selectedAll) { // 全选，根据禁用位置来添加
                for (i in 0 until total) {
                    if (!disabledPositions.contains(i) && !selections.contains(i))
                        selections.add(i)
                }
            } else {
                selections.clear()
            }
            adapter.notifyDataSetChanged()
        }

        // Only rows that currently have a view holder are reset directly; off-screen rows pick up
        // the mode from setSelectMode when notifyDataSetChanged rebinds them.
        override fun onExitEditMode() {
            swiperefresh!!.isEnabled = true
            adapter.selectionAllowed = false
            adapter.setSelectMode(false)
            for (i in 0 until adapter.itemCount) {
                val holder = recyclerview!!.findViewHolderForAdapterPosition(i) as MortgageListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.visibility = View.GONE
                    holder.swipeLayout.isSwipeEnabled = true
                }
            }
            adapter.notifyDataSetChanged()
        }

        override fun onEnterEditMode() {
            // Pull-to-refresh stays off while selecting, so a reload cannot shift positions under
            // the selection. The scroll listener also stops paging while selectionAllowed is true.
            swiperefresh!!.isEnabled = false
            adapter.selectionAllowed = true
            // Closes rows that were swiped open before checkboxes replace the swipe action.
            adapter.closeAllItems()
            adapter.setSelectMode(true)
            for (i in 0 until adapter.itemCount) {
                val holder = recyclerview!!.findViewHolderForAdapterPosition(i) as MortgageListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.show()
                    holder.swipeLayout.isSwipeEnabled = false
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Mutated only in place, never reassigned, by this fragment; the same object is passed to
     * MortgageListAdapter.
     */
    var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo> = ArrayList()
    /**
     * 1-based page number; raised before a next-page load and lowered again if that load fails.
     */
    private var page = 1
    /**
     * Cleared when a later page comes back empty, and reset by onFirstVisible.
     */
    private var hasMore = true

    /**
     * A null list leaves the data unchanged. On page 1 the old rows and disabled positions are
     * dropped before adding. Disabled positions are then collected again over the whole merged
     * list.
     */
    private fun applyListData(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        if (null != list) {
            if (list.size > 0) {
                if (page == 1) {
                    listData.clear()
                    adapter.clearDisabledPositions()
                }
                listData.addAll(list)
                adapter.collectDisabledPositions(listData)
                adapter.notifyDataSetChanged()
            } else if (list.size <= 0 && listData.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
            }
        }
        // Whatever the response, the empty view and the activity notification follow the final
        // size of listData.
        if (listData.size == 0) {
            rl_no_record.show()
            orderActivity?.onLoadFinished()
        } else if (listData.size > 0) {
            rl_no_record.hide()
            orderActivity?.refreshData()
        }
    }

    /**
     * 删除数据
     */
    private fun deleteOrders(id: String) {
        // id is either one orderId or a comma-joined batch from onDeleteSelected.
        net_hint!!.showLoading()
        val param = HashMap<String, String>()
        param["orders"] = id
        HttpClient.fromFragment(this@MortgageOrderListFragment)
                .param("orders", id)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("car_mortgage/delete")
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(errorMsg: String?) {
                        super.onFailed(errorMsg)
                        net_hint!!.hide()
                        showToast("删除失败")
                    }

                    override fun onSuccess(t: JsonObject?) {
                        net_hint.hide()
                        val r = BaseModel(t.toString())
                        if (!r.status) {
                            showToast("删除失败")
                        } else {
                            // Each id removes the first row with that orderId; the break matters
                            // because removeAt shifts every later index.
                            val ids = id.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()//截取id
                            for (orderId in ids) {
                                val itemCount = listData.size
                                for (i in 0 until itemCount) {
                                    val o = listData[i]
                                    if (o.orderId == orderId) {
                                        adapter.notifyItemRemoved(i)
                                        listData.removeAt(i)
                                        break
                                    }
                                }
                            }
                            // After a successful delete the list is reloaded from page 1, so the
                            // screen shows the server's current state.
                            orderActivity?.onRetry()
                            onFirstVisible()
                        }
                    }
                })
    }

    private fun setupViews() {
        iv_icon!!.setImageResource(R.drawable.maintanence_history_empty)
        tv_main!!.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record!!.hide()
        reload!!.onClick {
            loadOrders()
        }
        swiperefresh!!.setColorSchemeResources(R.color.orange)
        swiperefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onFirstVisible()
            }
        })
        recyclerview!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The next page loads only when scrolling stops with the last item visible, more data
            // is expected and refresh is enabled. loadOrders disables refresh for the request, so
            // repeated scrolls cannot send duplicate page requests. E.g. 20 items with last
            // visible index 19 raises page to 2.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (adapter.selectionAllowed) return
                val manager = recyclerview!!.layoutManager as LinearLayoutManager
                val totalCount = manager.itemCount
                val lastPosition = manager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == totalCount - 1 && hasMore && !swiperefresh!!.isRefreshing && swiperefresh!!.isEnabled) {
                    page++
                    loadOrders()
                }
            }
        })
        // Needs orderActivity, so setupViews must run after the assignment in onViewCreated.
        val ctx = orderActivity!!
        adapter = MortgageListAdapter(ctx, listData)
        // 删除监听
        adapter.deleteListener = object : MortgageListAdapter.OnDeleteListener {
            override fun onDelete(order: String) {
                deleteOrders(order)
            }
        }
        // Routes the adapter's select-all changes to onChanged.
        adapter.selectionCallback = this
        adapter.setSwipeAllowed(true)

        val layoutManager = LinearLayoutManager(ctx)
        recyclerview!!.layoutManager = layoutManager
        recyclerview!!.adapter = adapter
    }

    /**
     * Used for the first display, pull-to-refresh and the reload after deletion; it always
     * restarts paging from page 1.
     */
    override fun onFirstVisible() {
        hasMore = true
        page = 1
        loadOrders()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }

    fun loadOrders() {
        // Refresh stays disabled until applyListData or onFailed enables it again.
        net_hint!!.showLoading()
        swiperefresh!!.isEnabled = false
        HttpClient.fromFragment(this)
                .param("page", page.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("car_mortgage/order_list")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                    override fun onSuccess(t: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        net_hint.hide()
                        if (!HttpClient.isSuccess(t)) {
                            onFailed(t?.msg)
                            return
                        } else {
                            // The response can arrive after the view is gone; the synthetic view
                            // property is then null and the result is dropped.
                            swiperefresh ?: return
                            // The safe cast yields null if lists is not an ArrayList, which
                            // applyListData treats as no new data.
                            val list = t?.data?.lists as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>
                            applyListData(list)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // Undoes the increment from the scroll listener, so the next attempt asks
                        // for the same page.
                        if (page > 1) page--
                        if (null != orderActivity) {
                            if (orderActivity!!.isFinishing)
                                return
                            swiperefresh ?: return
                            swiperefresh!!.isRefreshing = false
                            swiperefresh!!.isEnabled = true
                            rl_no_record!!.hide()
                            // When rows are already shown, a failure only shows a toast; an empty
                            // list shows the error state instead.
                            if (listData.size > 0) {
                                net_hint!!.hide()
                                showToast("网络开小差了，请检查网络！")
                                return
                            }
                            net_hint!!.showError()
                        }
                    }

                })
    }

    override fun onDestroy() {
        orderActivity?.run {
            unSubscribeActivity(this)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is registered here only if the fragment is already visible; otherwise
        // setUserVisibleHint registers it later.
        orderActivity = activity as MyOrderActivity?
        if (orderActivity != null && userVisibleHint)
            orderActivity?.setLoadMoreCallback(batchSelectListener)
        setupViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time it becomes visible, this fragment puts its own batch-selection callback on the
        // activity and reports whether it has data.
        if (isVisibleToUser) {
            orderActivity?.run {
                setLoadMoreCallback(batchSelectListener)
                if (listData.size == 0)
                    onLoadFinished()
                else
                    onRetry()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the adapter's select-all flag to the activity's setLoading.
     */
    override fun onChanged(selectedAll: Boolean) {
        orderActivity?.setLoading(selectedAll)
    }
}
