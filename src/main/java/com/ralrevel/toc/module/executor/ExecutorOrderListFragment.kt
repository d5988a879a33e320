/*
 * Shows a paged list of executor orders inside MyOrderActivity. It fetches pages from
 * "dishonest/order_list" and deletes one or several orders through "dishonest/delete".
 * Pull-to-refresh and onFirstVisible restart at page 1, while scrolling to the last row bumps page
 * and calls loadOrders. Results pass through onListLoaded into listData, which the adapter shares.
 * The activity drives batch editing through the LoadMoreCallback registered whenever this page
 * becomes visible, and the adapter's deletable flag blocks refreshing and paging while editing.
 */
package com.ralrevel.toc.module.executor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.privetor.data.executor.ExecutorOrderListInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.order.LoadMoreCallback
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ExecutorOrderListFragment : BaseFragment(), BooleanListener {
    /**
     * Assigned in onViewCreated by casting the host activity, so hosting this fragment in any
     * other activity type throws there.
     */
    private var orderActivity: MyOrderActivity? = null
    private lateinit var executorListAdapter: ExecutorListAdapter

    /**
     * The same list object is handed to the adapter, so every change here must be followed by a
     * notify call on executorListAdapter.
     */
    var listData: ArrayList<ExecutorOrderListInfo.ListsInfo> = ArrayList()

    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        // Retry reloads the current page value rather than resetting to page 1.
        reload.onClick { loadOrders() }
        swiperefresh.setColorSchemeResources(R.color.orange)
        // Refresh goes through onFirstVisible so page and hasMore are reset before fetching.
        swiperefresh.setOnRefreshListener { onFirstVisible() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (executorListAdapter.isDeletable()) {
                    // 批量删除模式下，滚动不加载更多
                    return
                }
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                // Fires only once scrolling settles with the final row visible; with 20 rows
                // loaded, lastItemPosition must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition == totalItemCount - 1) {
                    // loadOrders disables swiperefresh while a request is pending, so this check
                    // also keeps a second page request from starting before the first returns.
                    if (hasMore && this@ExecutorOrderListFragment.swiperefresh.isEnabled &&
                        !this@ExecutorOrderListFragment.swiperefresh.isRefreshing) {
                        // Incremented before the request; onFailed steps it back if the fetch
                        // fails while rows are shown.
                        page++
                        loadOrders()
                    }
                }
            }
        })
        // Needs orderActivity, which onViewCreated assigns just before calling setupViews; running
        // this any earlier would throw on the !! operator.
        executorListAdapter = ExecutorListAdapter(orderActivity!!, listData)
        executorListAdapter.setDeleteOrderListener(object : ExecutorListAdapter.DeleteOrderListener {
            override fun onDelete(order: String) {
                // A single swipe-delete passes one id through the same path that batch deletion
                // uses with comma-joined ids.
                this@ExecutorOrderListFragment.deleteOrders(order)
            }
        })

        val layoutManager = LinearLayoutManager(orderActivity)
        recyclerview.layoutManager = layoutManager
        executorListAdapter.setCheckListener(this)
        executorListAdapter.setItemSwipeEnabled(true)
        recyclerview.adapter = executorListAdapter
    }


    private var page = 1
    private var hasMore = true

    /**
     * Paging is reset before the edit-mode check, so even a skipped refresh leaves page at 1 and
     * hasMore true.
     */
    override fun onFirstVisible() {
        hasMore = true
        page = 1
        if (executorListAdapter.isDeletable()) { // 批量删除模式下，下拉，不刷新数据
            return
        }
        loadOrders()
    }

    /**
     * Forwards the boolean the adapter reports through setCheckListener to
     * orderActivity.setLoading.
     */
    override fun onChanged(status: Boolean) {
        orderActivity?.setLoading(status)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    /**
     * Fetches whatever page currently holds; callers set it first, to 1 for a refresh or
     * incremented for load-more.
     */
    fun loadOrders() {
        net_hint.showLoading()
        // Disabled for the request's duration; the scroll listener reads this as a busy flag.
        swiperefresh.isEnabled = false
        HttpClient.fromFragment(this)
            .param("page", page.toString())
            .params(ApiClient.defaultParams())
            .path("dishonest/order_list")
            .execute<JsonObjectInfo<ExecutorOrderListInfo>>(object :
                HttpClient.HttpCallback<JsonObjectInfo<ExecutorOrderListInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<ExecutorOrderListInfo>?) {
                    net_hint.hide()
                    // A response that arrives but fails HttpClient.isSuccess is handled as a
                    // failure carrying the server message.
                    if (!HttpClient.isSuccess(info)) {
                        onFailed(info?.msg)
                        return
                    }
                    // The view can be gone by the time the response arrives, and the synthetic
                    // view property is then null.
                    if (swiperefresh == null) return
                    // The as? cast yields null if data, list or the ArrayList cast is missing,
                    // which onListLoaded treats as no new rows.
                    onListLoaded(info?.data?.list as? ArrayList<ExecutorOrderListInfo.ListsInfo>)
                }

                override fun onFailed(msg: String?) {
                    if (null != orderActivity && !orderActivity!!.isFinishing && null != swiperefresh) {
                        swiperefresh.isRefreshing = false
                        swiperefresh.isEnabled = true
                        rl_no_record.hide()
                        // With rows already on screen, a failure keeps them and only toasts; with
                        // nothing shown, the full network-error hint appears instead.
                        if (listData.size > 0) {
                            // Undoes the scroll listener's increment, so a failed page 3 sets page
                            // back to 2 and the next scroll requests 3 again.
                            if (page > 1) page--
                            net_hint.hide()
                            showToast("网络开小差了，请检查网络！")
                        } else {
                            net_hint.showNetError()
                        }
                    }
                }
            })
    }

    private fun onListLoaded(list: ArrayList<ExecutorOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        list?.let {
            if (list.size > 0) {
                // Page 1 replaces the content, and later pages append.
                if (page == 1) {
                    listData.clear()
                    executorListAdapter.clearDisabledPositions()
                }
                listData.addAll(it)
                // Recomputed over the whole list after appending so disabled positions cover every
                // row.
                executorListAdapter.collectDisabledPositions(listData)
                executorListAdapter.notifyDataSetChanged()
            } else if (list.size <= 0 && listData.size > 0) { //没有更多数据了
                hasMore = false;
                showToast("没有更多数据了")
            }
        }
        // The activity is notified either way: onLoadFinished when nothing is shown, refreshData
        // otherwise.
        if (listData.size == 0) {
            rl_no_record.show()
            orderActivity?.onLoadFinished()
        } else if (listData.size > 0) {
            rl_no_record.hide()
            orderActivity?.refreshData()
        }
    }

    override fun onDestroy() {
        orderActivity?.let {
            unSubscribeActivity(it)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderActivity = activity as MyOrderActivity?
        if (this.userVisibleHint) {
            // setUserVisibleHint may run before orderActivity is set, when its let block is
            // skipped, so a page already visible registers its callback here.
            orderActivity?.setLoadMoreCallback(selectionListener)
        }
        setupViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming visible, points the activity's callback at this fragment and tells it
        // whether this list has rows.
        if (isVisibleToUser) {
            orderActivity?.let {
                it.setLoadMoreCallback(selectionListener)
                if (listData.size == 0) {
                    it.onLoadFinished()
                } else {
                    it.onRetry()
                }
            }
        }
    }

    /**
     * Its methods work on the adapter's selected and disabled position lists, whose positions
     * index listData directly.
     */
    private val selectionListener = object : LoadMoreCallback {
        override fun onSelectAllChanged(selectAll: Boolean) {
            val positionsList = executorListAdapter.getSelectedPositions()
            val disabledList = executorListAdapter.getDisabledPositions()
            val itemCount = executorListAdapter.itemCount
            if (selectAll) { // 选中全部
                // Adds each non-disabled position not yet selected; itemCount 5 with disabled [1]
                // selects 0, 2, 3 and 4 without duplicates.
                for (i in 0 until itemCount) {
                    if (disabledList.contains(i)) {
                        continue
                    }
                    if (!positionsList.contains(i)) {
                        positionsList.add(i)
                    }
                }
            } else { // 取消全选
                positionsList.clear()
            }
            executorListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() { // 删除按钮点击回调
            val positionsList = executorListAdapter.getSelectedPositions()
            if (positionsList.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val orderNumbers = arrayListOf<String>()
            // Positions are used as listData indices, so the selection must match the current
            // list.
            positionsList.forEach { orderNumbers.add(listData[it].orderId) }
            // reduce throws on an empty list, which the size check above rules out; ["a1","b2"]
            // becomes "a1,b2".
            val orderNumber =
                orderNumbers.reduce { acc, orderNumber -> "$acc,$orderNumber" }
            deleteOrders(orderNumber)
        }

        override fun onExitEditMode() { // 取消按钮点击回调
            swiperefresh.isEnabled = true
            executorListAdapter.setDeletable(false)
            executorListAdapter.setSelectMode(false)
            val itemCount = executorListAdapter.itemCount
            // Resets only the holders currently bound on screen; off-screen rows pick up the new
            // mode when notifyDataSetChanged rebinds them.
            for (i in 0 until itemCount) {
                val holder =
                    recyclerview.findViewHolderForAdapterPosition(i) as ExecutorListAdapter.ViewHolder?
                holder?.let {
                    it.checkBox.isChecked = false
                    it.checkBox.visibility = View.GONE
                    it.swipeLayout.isSwipeEnabled = true
                }
            }
            executorListAdapter.notifyDataSetChanged()
        }

        override fun onEnterEditMode() { // 批量删除按钮点击回调
            // Turned off while editing so refreshes and scroll paging cannot replace the rows the
            // selected positions refer to.
            swiperefresh.isEnabled = false
            executorListAdapter.setDeletable(true)
            // Drops any selection left from a previous edit session.
            executorListAdapter.getSelectedPositions().clear()
            executorListAdapter.setSelectMode(true)
            val itemCount = executorListAdapter.itemCount
            for (i in 0 until itemCount) {
                val holder =
                    recyclerview.findViewHolderForAdapterPosition(i) as ExecutorListAdapter.ViewHolder?
                holder?.let {
                    it.checkBox.isChecked = false
                    it.checkBox.show()
                    it.swipeLayout.isSwipeEnabled = false
                }
            }
            executorListAdapter.notifyDataSetChanged()
        }
    }

    /** 通过订单id删除订单
     * @param orderId 订单号，多个订单号，以","分隔
     */
    private fun deleteOrders(orderId: String) {
        net_hint.showLoading()
        HttpClient.fromFragment(this)
            .param("order_ids", orderId)
            .params(ApiClient.defaultParams())
            .path("dishonest/delete")
            .request<JsonObject>(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(obj: JsonObject?) {
                    net_hint.hide()
                    // A false status means the server rejected the deletion, and the list is left
                    // unchanged.
                    val bean = BaseModel(obj.toString())
                    if (!bean.status) {
                        showToast("删除失败")
                        return
                    }
                    // dropLastWhile removes the empty piece a trailing comma would leave.
                    val split = orderId.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (orderNumber in split) {
                        // For each id, only the first row with that id is removed; the adapter is
                        // notified of index i before the row is taken out.
                        for (i in listData.indices) {
                            val bean = listData[i]
                            if (bean.orderId == orderNumber) {
                                // 更新ui
                                executorListAdapter.notifyItemRemoved(i)
                                listData.removeAt(i)
                                break
                            }
                        }
                    }
                    orderActivity?.onRetry()
                    // Reloads from page 1 after the local removal; in edit mode onFirstVisible
                    // returns early and only the local removal stays.
                    onFirstVisible() // 重新加载一下数据
                }

                override fun onFailed(msg: String?) {
                    // Hides the loading hint and shows the same failure toast used when the server
                    // reports a false status.
                    super.onFailed(msg)
                    net_hint.hide()
                    showToast("删除失败")
                }
            })

    }

}
