/*
 * Shows a paged list of order records for the hosting MyOrderActivity. Pages are fetched from
 * "car_info/order_list" and held in listData, which the CarInfoListAdapter shares by reference. A
 * load starts on first visibility or swipe-to-refresh, both of which reset page to 1, or when
 * scrolling settles on the last row, which advances page by one. onOrdersLoaded replaces the list
 * for page 1 and appends for later pages. The activity drives multi-select through
 * selectionListener, and deletion posts a comma-joined id string, removes matching rows locally,
 * then reloads from page 1.
 */
package com.ralrevel.toc.module.carinfo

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

class CarInfoOrderListFragment : BaseFragment(), BooleanListener {
    /**
     * Resets paging so the next response is treated as page 1 and replaces listData; also reached
     * from swipe-to-refresh and after a successful delete.
     */
    override fun onFirstVisible() {
        hasMore = true
        page = 1
        loadData()
    }

    /**
     * Adapter checkbox callback; passes the boolean to the activity's setLoading unchanged.
     */
    override fun onChanged(any: Boolean) {
      activity?.setLoading(any)

    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }

    /**
     * 1-based page sent with each list request; incremented before a load-more and rolled back in
     * onFailed so a failed page is requested again.
     */
    private var page: Int = 1
    private var activity: MyOrderActivity? = null
    var listData = ArrayList<AccidentVehicleOrderListInfo.ListsInfo>()   //订单列表
    /**
     * Cleared only when a later page comes back empty while rows already exist; onFirstVisible
     * sets it again.
     */
    private var hasMore = true
    private lateinit var carInfoListAdapter: CarInfoListAdapter
    /**
     * Disabling swipe here also stops the scroll listener, which requires isEnabled, from
     * requesting another page while this one is in flight; both success and failure paths
     * re-enable it. The current value of page is sent, so callers set page first.
     */
    fun loadData() {
        net_hint.showLoading()
        swiperefresh.isEnabled = false
        HttpClient.fromFragment(this)
            .param("page", page.toString())
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .path("car_info/order_list")
            .get(object :
                HttpClient.HttpCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                    net_hint.hide()
                    // A non-success response goes through the same path as a network failure, so
                    // page is rolled back too.
                    if (!HttpClient.isSuccess(info)){
                        onFailed(info?.msg)
                        return
                    }
                    // The views may be gone if the response arrives after the view was destroyed.
                    if (swiperefresh == null) return
                    // The safe cast yields null when lists is not an ArrayList, and onOrdersLoaded
                    // then leaves listData untouched.
                    val data = info?.data?.lists as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>
                    onOrdersLoaded(data)
                }

                override fun onFailed(text: String?) {
                    // Example: a scroll at page 2 moves page to 3; if page 3 fails, page returns
                    // to 2 so the next scroll asks for 3 again. Page 1 is never decremented.
                    if (page > 1) {
                        --page
                    }
                    if (activity == null || activity!!.isFinishing) {
                        return
                    }
                    if(swiperefresh==null){
                        return
                    }
                    swiperefresh.isRefreshing = false
                    swiperefresh.isEnabled = true
                    rl_no_record.hide()
                    // With rows already shown, failure is only a toast; with an empty list
                    // net_hint shows its network error state instead.
                    if (listData.size > 0) {
                        net_hint.hide()
                        showToast("网络开小差了，请检查网络！")
                    } else {
                        net_hint.showNetError();
                    }
                }
            })
    }

    override fun onDestroy() {
        activity?.unSubscribeActivity()
        super.onDestroy()
    }

    /**
     * Must run after activity is assigned in onViewCreated, since the adapter is built with
     * activity!!.
     */
    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.setText(resources.getString(R.string.no_maintanance_query_history))
        rl_no_record.hide();
        // Retries with the current page, which onFailed has already rolled back.
        reload.onClick {
            loadData()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onFirstVisible()
            }
        })
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // While edit mode is on (onEnterEditMode sets pending refresh), scrolling never loads more
                // pages.
                if (carInfoListAdapter.isPendingRefresh()) {
                    return
                }
                // load the next page once the list has come to rest on its last item
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.getItemCount()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Loads only when the list is idle, its last row is visible, more pages are
                // expected and no request or edit session is active, since both of those disable
                // swiperefresh.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && lastVisibleItem == totalItemCount - 1 && hasMore && !swiperefresh.isRefreshing && swiperefresh.isEnabled
                ) {
                    ++page
                    loadData()
                }
            }
        });
        // The adapter receives listData itself, so every later clear, addAll or removeAt on
        // listData is what it displays, and each such change is followed by a notify call.
        carInfoListAdapter = CarInfoListAdapter(activity!!, listData)
        carInfoListAdapter.setDeleteListener(object : CarInfoListAdapter.DeleteListener {
            override fun delete(order: String) {
                deleteOrders(order)
            }

        })
        carInfoListAdapter.setCheckChangeListener(this)
        carInfoListAdapter.setSwipeEnabled(true)
        val manager = LinearLayoutManager(activity)
        recyclerview.setLayoutManager(manager)
        recyclerview.adapter = carInfoListAdapter

    }

    /**
     * Callback handed to MyOrderActivity; it edits the adapter's selected-position list in place
     * rather than through a setter.
     */
    private val selectionListener = object : LoadMoreCallback {
        override fun onSelectAllChanged(all: Boolean) {
            val selectedPositions = carInfoListAdapter.getSelectedPositions()
            val disSelectedPositions = carInfoListAdapter.getDisabledPositions()
            val count = carInfoListAdapter.itemCount
            if (all) {
                // Select all adds each position that is neither disabled nor already chosen; e.g.
                // with 5 rows, position 2 disabled and 0 selected, it adds 1, 3 and 4.
                for (i in 0 until count) {
                    if (!disSelectedPositions.contains(i) && !selectedPositions.contains(i)) {
                        selectedPositions.add(i)
                    }

                }
            } else {
                selectedPositions.clear()
            }
            carInfoListAdapter.notifyDataSetChanged()
        }

        override fun onDeleteSelected() {
            // Positions index into listData and are read in selection order.
            var positionsList = carInfoListAdapter.getSelectedPositions()
            if (positionsList.size == 0) {
                showToast("您未选择任何数据")
            } else {
                val array = ArrayList<String>()
                for (i in 0 until positionsList.size) {
                    array.add(listData[positionsList[i]].orderId)
                }
                // Joins ids with commas, e.g. ["a","b","c"] gives "a,b,c"; reduce throws on an
                // empty list, which the size check above rules out.
                val ordersStr = array.reduce { acc, s -> acc + "," + s }
                deleteOrders(ordersStr)
            }

        }

        // Only view holders currently bound on screen are changed directly; the
        // notifyDataSetChanged afterwards covers rows bound later.
        override fun onExitEditMode() {
            swiperefresh.isEnabled = true
            carInfoListAdapter.setPendingRefresh(false);
            carInfoListAdapter.setEditMode(false);
            for (i in 0 until carInfoListAdapter.itemCount) {
                val viewHolder =
                    recyclerview.findViewHolderForAdapterPosition(i) as CarInfoListAdapter.ViewHolder?
                if (viewHolder != null) {
                    viewHolder.checkBox.isChecked = false
                    viewHolder.checkBox.visibility = View.GONE
                    viewHolder.swipeLayout.setSwipeEnabled(true)
                }
            }
            carInfoListAdapter.notifyDataSetChanged()

        }

        // Disabling swipe-refresh also blocks load-more, and clearing the selection starts each
        // edit session empty.
        override fun onEnterEditMode() {
            swiperefresh.isEnabled = false
            carInfoListAdapter.setPendingRefresh(true);
            carInfoListAdapter.getSelectedPositions().clear();
            carInfoListAdapter.setEditMode(true);
            for (i in 0 until carInfoListAdapter.itemCount) {
                val viewHolder =
                    recyclerview.findViewHolderForAdapterPosition(i) as CarInfoListAdapter.ViewHolder?
                if (viewHolder != null) {
                    viewHolder.checkBox.isChecked = false
                    viewHolder.checkBox.show()
                    viewHolder.swipeLayout.setSwipeEnabled(false)
                }
            }
            carInfoListAdapter.notifyDataSetChanged()

        }

    }

    /**
     * A null data leaves the list alone, but the empty and non-empty branches below still run.
     */
    private fun onOrdersLoaded(data: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        data?.let {
            if (data.size > 0) {
                // Page 1 replaces the list and the disabled-position set; later pages append, then
                // disabled positions are collected again over the whole list.
                if (page == 1) {
                    listData.clear()
                    carInfoListAdapter.clearDisabledPositions()
                }
                listData.addAll(data)
                carInfoListAdapter.collectDisabledPositions(listData)
                carInfoListAdapter.notifyDataSetChanged();
            } else if (data.size <= 0 && listData.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
            }
        }
        // The activity is told onLoadFinished when the list is empty and refreshData otherwise.
        if (listData.size == 0) {
            rl_no_record.show();
            activity?.onLoadFinished()
        } else if (listData.size > 0) {
            rl_no_record.hide()
            activity?.refreshData()
        }
    }

    private fun deleteOrders(orders: String) {
        net_hint.showLoading()
        val params = HashMap<String, String>()
        params.put("orders", orders)
        HttpClient.fromFragment(this@CarInfoOrderListFragment)
            .param("orders", orders)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .path("car_info/delete")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(text: String?) {
                    super.onFailed(text)
                    net_hint.hide()
                    showToast("删除失败")
                }

                override fun onSuccess(json: JsonObject?) {
                    net_hint.hide()
                    val baseModel = BaseModel(json.toString())
                    if (!baseModel.status) {
                        showToast("删除失败")
                        return
                    }
                    // Splits on commas, dropping trailing empty pieces; each id removes at most
                    // its first matching row, and the adapter is notified before removal while the
                    // index still matches.
                    val temp = orders.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (item in temp) {
                        for (i in 0 until listData.size) {
                            if (listData[i].orderId == item) {
                                carInfoListAdapter.notifyItemRemoved(i)
                                listData.removeAt(i);
                                break;
                            }
                        }
                    }
                    // After the local removal the whole list is fetched again from page 1.
                    activity?.onRetry()
                    onFirstVisible()

                }


            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hosting activity must be a MyOrderActivity or null, otherwise this cast throws.
        activity = getActivity() as MyOrderActivity?
        if (activity != null && userVisibleHint) {//用户可以看到
            activity?.setLoadMoreCallback(selectionListener)
        }
        setupViews()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If this runs before onViewCreated, activity is still null and nothing is registered
        // here; onViewCreated covers that case.
        if (isVisibleToUser) {
            if (activity != null) {
                activity?.setLoadMoreCallback(selectionListener)
                // Reports list state to the activity: onLoadFinished when empty, onRetry when rows
                // exist.
                if (listData.size == 0) {
                    activity?.onLoadFinished()
                } else {
                    activity?.onRetry()
                }
            }
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
