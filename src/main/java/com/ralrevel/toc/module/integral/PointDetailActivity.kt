/*
 * Shows the current user's point records as a paged list loaded from the server. onCreate sets up
 * the screen and calls setupRefresh, which attaches an adapter that draws rows with
 * PointItemBinder. It then wires pull-to-refresh and load-more to fetchList and triggers a first
 * refresh. fetchList and its callback share pageNumber, which a refresh resets to 1 and only a
 * successful response advances.
 */
package com.ralrevel.toc.module.integral

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import app.extensions.isEmptyText
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.JsonArrayInfo
import com.privetor.data.integral.PointDetailInfo
import kotlinx.android.synthetic.main.activity_point_detail.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PointDetailActivity : NoFragmentActivity() {

    /**
     * The page number to send with the next request, starting at 1.
     */
    private var pageNumber: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_detail)
        initTitleBar("积分明细", R.drawable.left_arrow, 0)
        icon1.onClick {
            finish()
        }
        setupRefresh()
    }

    /**
     * A refresh restarts at page 1, replaces the rows and scrolls to the top; load-more hands the
     * rows to setList instead.
     */
    private fun fetchList(isRefresh: Boolean) {
        if (isRefresh) pageNumber = 1
        HttpClient.fromContext(this)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("page", pageNumber.toString())
                .setUrl("score/User_authorized/score_list")
                .get(object : HttpClient.HttpCallback<JsonArrayInfo<PointDetailInfo>>() {
                    override fun onSuccess(data: JsonArrayInfo<PointDetailInfo>?) {
                        if (HttpClient.isSuccess(data)) {
                            // The page advances only after a successful response. After page 1
                            // succeeds, the next load-more requests page 2, while a failed request
                            // leaves the number unchanged so the same page is asked for again.
                            pageNumber++
                            val list = data!!.data
                            if (isRefresh) {
                                detail_list.onLoadSuccess(list)
                                detail_list.listView.setSelection(0)
                            } else {
                                detail_list.setList(list)
                            }
                        } else {
                            // The error state is shown only on refresh, so a failed load-more
                            // keeps the rows already shown. The toast uses the server message, or
                            // the network_error string when that message is null or empty.
                            if (isRefresh) detail_list.showLoadError()
                            val msg = data?.msg
                            if (msg == null || msg.isEmptyText()) showToastRes(R.string.network_error) else showToast(msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        // Unlike a failure reported in onSuccess, this path shows the load error
                        // for load-more as well as refresh.
                        detail_list.showLoadError()
                    }
                })
    }

    private fun setupRefresh() {
        GenericListAdapter<PointDetailInfo>(this)
                .setLayoutId(R.layout.item_point_detail)
                .setItemBinder(PointItemBinder)
                .let {
                    detail_list.setAdapter(it)
                            .removeFooter()
                            .setLoadMoreListener({
                                fetchList(false)
                            })
                            .setRefreshListener({
                                fetchList(true)
                            }).triggerRefresh()
                }
    }

    /**
     * The binder keeps no state, so a single object serves every row.
     */
    object PointItemBinder : ItemBinder<PointDetailInfo> {
        override fun convert(holder: HolderHelper, data: PointDetailInfo) {

            holder.setText(com.caltevio.activity.R.id.tv_desc, data.operation)
            holder.setText(com.caltevio.activity.R.id.tv_time, data.date)
            val point = holder.getView<TextView>(com.caltevio.activity.R.id.tv_point)
            // The score arrives as a string, and a value that does not parse as an integer counts
            // as 0. "5" is shown as "+5" in the first colour, while "0" or "-3" is shown unchanged
            // in the second.
            if ((data.score?.toIntOrNull() ?: 0) > 0) {
                point.text = "+" + data.score
                point.setTextColor(Color.parseColor("#ff6600"))
            } else {
                point.text = "${data.score}"
                point.setTextColor(Color.parseColor("#23cd77"))
            }
        }

    }
}
