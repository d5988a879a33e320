/*
 * Loads the user's sell-car history once, when the page first becomes visible, and shows it as a
 * list with a count footer, an empty view or an error view with reload. onFirstVisible fetches off
 * the main thread and then picks one of these outcomes. bindHistoryList attaches an adapter whose
 * cancel action opens a confirmation dialog. Confirming calls requestCancel, which posts the
 * cancel request and marks the matching row unavailable in place.
 */
package com.ralrevel.toc.module.sellcar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import app.extensions.getFragmentScope
import app.extensions.hide
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.adapter.SellCarHistoryAdapter
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarHistoryInfo
import com.privetor.fragment.PageFragment
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import java.text.MessageFormat
import kotlinx.android.synthetic.main.sellcar_history_content.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellCarHisFragment : PageFragment() {
    public override fun onFirstVisible() {
        // The reload click on the error view re-enters this method, so every retry launches a new
        // coroutine in the fragment scope.
        getFragmentScope().launch {
            net_hint.showLoading()

            // Only the loader call runs on the IO dispatcher; the rest of the block resumes in the
            // launching context, where the views are touched.
            val result = withContext(Dispatchers.IO) {
                DataLoader.getInstance(context).getSellCarListByTel(context)
            }

            // If the scope was cancelled while loading, stop here so no view is touched
            // afterwards.
            if (!isActive) return@launch

            // A non-empty message is shown on success as well as on failure.
            if (!result.message.isNullOrEmpty()) {
                showToast(result.message)
            }

            if (!result.isSuccess) {
                net_hint.showError()

                net_hint.setBadReloadClick { onFirstVisible() }
                return@launch
            }

            net_hint.hide()

            // A null data field becomes an empty list, so it takes the empty-view path rather than
            // failing.
            val historyList = result.data as List<SellCarHistoryInfo>? ?: emptyList()
            if (historyList.isEmpty()) {
                showEmptyView()

                return@launch
            }

            bindHistoryList(historyList)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sellcar_history_content, container, false)
    }

    /**
     * Attaches the adapter and the cancel dialog, then appends a footer giving the number of
     * records, for example 3 when three records are passed in.
     */
    private fun bindHistoryList(historyList: List<SellCarHistoryInfo>) {
        val adapter = SellCarHistoryAdapter(context, historyList)

        adapter.setCancelListener(object : SellCarHistoryAdapter.SellCarCancelListener {
            override fun onCancel(id: String?, position: Int, view: View?) {
                val dialog = DialogBuilder(activity).setTitle("是否取消卖车？")
                    .setSureText("是")
                    .setCancelText("否")
                    .setMessage("取消后您将不再收到卖车平台来电。")
                    .setSureListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            EventTracker.trackSimpleEvent(
                                "取消卖车申请",
                                "操作",
                                "成功取消卖车"
                            )
                            // The position and adapter are passed along so the response can find
                            // the same row again.
                            requestCancel(id!!, position, adapter)
                        }
                    })
                    .create()

                dialog.show()
            }
        })

        sellcar_history_list.adapter = adapter

        val countView =
            LayoutInflater.from(activity).inflate(R.layout.record_count, null)
        sellcar_history_list.addFooterView(countView)
        (countView.findViewById<View>(com.caltevio.activity.R.id.tv_count) as TextView).text =
            MessageFormat.format("以上是您近期的{0}条卖车记录", historyList.size)
    }

    private fun showEmptyView() {
        // The text and icon are looked up only after the stub is inflated.
        view!!.findViewById<ViewStub>(R.id.vs_no_record).inflate()

        val tvMain = view!!.findViewById<TextView>(R.id.tv_main)
        tvMain.text = "您还没有卖车记录呦"
        view!!.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.my_history_record_default)
    }

    private fun requestCancel(
        id: String,
        position: Int,
        adapter: SellCarHistoryAdapter
    ) {
        // Sends the record id together with the default API params, and on code 1 changes the row
        // instead of removing it.
        HttpClient.fromFragment(this)
            .addParam("id", id)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("sale_car_authorized/cancel_history")
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<*>>() {
                public override fun onSuccess(info: JsonObjectInfo<*>?) {
                    if (info != null && info.code == 1) {
                        val itemInfo = adapter.getItem(position)
                        // the list may have changed while the request was running
                        if (itemInfo.id == id) {
                            // The item stays in the list; only its availability flag changes, and
                            // the refresh redraws it.
                            itemInfo.is_available = false
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

                public override fun onFailed(errorMsg: String?) {
                    // A failed request only shows the error text; the row is left as it was.
                    showToast(errorMsg)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
