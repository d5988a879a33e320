/*
 * Shows one paged list of report orders for a series and order type, both given through
 * newInstance arguments. onViewCreated sets up rl_list with its row binder, its empty and error
 * layouts, and refresh and load-more listeners that both call requestPage. The first load starts
 * in onFirstVisible. requestPage builds a signed parameter map, posts it, and uses pageIndex to
 * track which page to fetch next. Tapping a row's requery view hands that order back to the host
 * activity as its result and closes it.
 */
package com.ralrevel.toc.module.find.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiClient
import app.net.HttpClient

import app.extensions.PageStateHelper
import app.extensions.setThrottledClickListener

import app.extensions.toastFromFragment

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.DataUtil
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.ralrevel.toc.data.my_report.MyReportListInfo
import com.ralrevel.toc.helper.CurrentUser
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import kotlinx.android.synthetic.main.fragment_my_report.*

class MyReportListFragment : BaseFragment() {
    // Falls back to "" when the argument is missing or was stored as null.
    private val seriesId by lazy { arguments?.getString("series_id") ?: "" }
    private val orderType by lazy { arguments?.getString("order_type") ?: "" }
    // The next page to request. It is reset to 1 on refresh and raised only after a successful
    // reply.
    private var pageIndex = 1

    companion object {
        fun newInstance(seriesId: String, type: String?): MyReportListFragment {
            val fragment = MyReportListFragment()
            val args = Bundle()
            args.putString("series_id", seriesId)
            args.putString("order_type", type)
            fragment.arguments = args
            return fragment
        }
    }

    // Binds one row. The date is reformatted through AppUtils before it is shown.
    private fun bindListData(holder: HolderHelper, reportInfo: MyReportListInfo.ReportInfo) {
        holder.setText(R.id.series_name, reportInfo.seriesName)
        holder.setText(com.caltevio.activity.R.id.vin, "车架号：${reportInfo.vin}")
        holder.setText(R.id.tv_order, "订单号：${reportInfo.orderId}")
        holder.setText(R.id.datetime, "时    间：" + AppUtils.reformatDate(reportInfo.updateTime))
        // Returns the row's remote order id, this page's order type and the series name with
        // RESULT_OK, then finishes the host activity, so picking a report ends the screen.
        holder.getView<View>(R.id.tv_requery_status).setThrottledClickListener {
            val intent = Intent()
            intent.putExtra("order_id", reportInfo.remoteOrderId)
            intent.putExtra("order_type", orderType)
            intent.putExtra("series_name", reportInfo.seriesName)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onFirstVisible() {
        // Starts loading by triggering the list's refresh, which is handled by the refresh
        // listener set in onViewCreated.
        rl_list.triggerRefresh()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_my_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)
        val layout = rl_list.setAdapter(RBAdapter<MyReportListInfo.ReportInfo>(context)
                .setLayoutId(R.layout.item_my_report).setBindListener(::bindListData))
                .setErrorLayout(R.layout.layout_topic_bad_network)
        // Swiping is off, so a refresh only comes from triggerRefresh, while load-more still pulls
        // further pages.
        PageStateHelper.setEmptyText(PageStateHelper.setEmptyImage(layout, R.drawable.message_default), "暂无数据")
                .setSwipeEnabled(false).setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        requestPage(true)
                    }
                }).setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        requestPage(false)
                    }
                }).setLayoutManager(LinearLayoutManager(context))
    }

    private fun requestPage(refresh: Boolean) {
        if (refresh) {
            // A refresh always restarts from page 1.
            pageIndex = 1
        }
        // Only these four entries are signed. The page number and the default params are added to
        // the request after the sign is computed.
        val params = hashMapOf<String, String>()
        params.put("series_id", seriesId)
        params.put("order_type", orderType)
        params.put("tel", CurrentUser.userName)
        // The value fetched with INFO_CHANNEL is what gets sent as device_id.
        val deviceId = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context)
        params["device_id"] = deviceId
        val text = DataUtil.getSignText(context, params)
        params["sign"] = text
        HttpClient.fromFragment(this).params(params)
                .param("page", (pageIndex).toString())
                .params(ApiClient.defaultParams()).url("video_car/order_list")
                .post(object : HttpClient.HttpCallback<JsonObjectInfo<MyReportListInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<MyReportListInfo>?) {
                        // A non-success reply only shows its message. The list and pageIndex stay
                        // as they were, so the next load asks for the same page again.
                        if (!HttpClient.isSuccess(info)) {
                            toastFromFragment(info?.msg)
                            return
                        }
                        val list = info!!.data.list
                        // Example: a refresh sends page 1 and leaves pageIndex at 2, so the next
                        // load-more sends page 2.
                        pageIndex++
                        if (refresh) {
                            // A refresh replaces the rows, while load-more appends to them.
                            rl_list.setData(list)
                        } else {
                            rl_list.addData(list)
                        }
                    }

                    override fun onFailed(s: String?) {
                        // A transport failure shows the error layout and toasts the failure text.
                        rl_list.showLoadError()
                        showToast(s)
                    }
                })
    }

    // Only delegates to the base class; no list state is cleared here.
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
