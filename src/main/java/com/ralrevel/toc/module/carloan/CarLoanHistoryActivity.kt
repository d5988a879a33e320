/*
 * Shows the user's loan history as a list fetched from loan/history_list and lets them cancel
 * entries whose status is "1". initData configures rl_list and starts the first load, and the same
 * loadData runs again whenever rl_list asks for a refresh. Each row is filled by bindHistoryData.
 * A cancel tap opens a confirmation dialog, then cancelLoan posts loan/cancel and triggers a
 * refresh of rl_list so the list is reloaded. Each row's channels go into a nested horizontal list
 * bound by the shared PlatIconBinder.
 */
package com.ralrevel.toc.module.carloan

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide

import app.extensions.loadImage

import app.extensions.setThrottledClickListener

import app.extensions.setVisible

import app.extensions.show

import app.extensions.toast

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.JsonObjectInfo
import com.privetor.data.carloan.CarLoanHistoryInfo
import com.privetor.util.DialogBuilder
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_car_loan_history.*

class CarLoanHistoryActivity : NewBaseActivity() {

    // Built lazily on first access, which happens in initData, and fills each item_loan_history
    // row through bindHistoryData.
    private val listAdapter: GenericListAdapter<CarLoanHistoryInfo.ListInfo> by lazy {
        GenericListAdapter<CarLoanHistoryInfo.ListInfo>(this)
            .setLayoutId(R.layout.item_loan_history)
            .setItemBinder(::bindHistoryData)
    }

    override fun getLayoutId() = R.layout.activity_car_loan_history

    override fun initData() {
        setTitleBar("贷款历史", R.drawable.left_arrow, 0)
        // A page size of Integer.MAX_VALUE keeps the whole history list within a single page.
        rl_list
            .setAdapter(listAdapter)
            .setPageSize(Integer.MAX_VALUE)
            .setEmptyImage(R.drawable.img_car_loan_history_no_data)
            .setEmptyText("您还没有贷款记录哟~")
            .setRefreshListener { loadData() }
        // The first load: NewBaseActivity has no loadData step of its own to run it.
        loadData()
    }

    fun loadData() {
        HttpClient.fromContext(this)
            .params(ApiClient.defaultParams())
            .path("loan/history_list")
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<CarLoanHistoryInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<CarLoanHistoryInfo>?) {
                    // Any response that isHttpClient.isSuccess rejects is routed into onFailed
                    // with the server's msg, which may be null.
                    if (HttpClient.isSuccess(info)) {
                        // The !! depends on isSuccess having accepted only a non-null info;
                        // otherwise this line throws.
                        info!!.data.list.let { list ->
                            rl_list.onLoadSuccess(list)
                        }
                    } else {
                        onFailed(info?.msg)
                    }
                }

                // Used both for transport failures and for rejected responses, so the list shows
                // its error state in either case.
                override fun onFailed(s: String?) {
                    rl_list.showLoadError()
                    toast(s)
                }
            })
    }

    private fun bindHistoryData(holder: HolderHelper, info: CarLoanHistoryInfo.ListInfo) {
        with(holder) {
            getView<TextView>(R.id.tv_name).also {
                // Hides the name view when modelName is null or empty, so rows without a model
                // take no space.
                it.setVisible(!info.modelName.isNullOrEmpty())
                it.text = info.modelName
            }
            // For example, a cityName of "A" and a datetime of "B" give "A B".
            setText(R.id.tv_time, info.cityName + " " + info.datetime)
            getView<TextView>(R.id.tv_handle_loan).also {
                // Only status "1" gets an active cancel button; any other value, including null,
                // shows the grey submitted label.
                when (info.status) {
                    "1" -> {
                        it.text = "取消贷款"
                        it.background = resources.getDrawable(R.drawable.button_2dp_orange)
                        it.setThrottledClickListener { showCancelDialog(info.id) }
                    }

                    else -> {
                        it.text = "已提交取消申请"
                        it.background = resources.getDrawable(R.drawable.button_2dp_ccc)
                        // Rows are recycled, so the listener is cleared to stop a reused view from
                        // keeping an earlier row's cancel action.
                        it.setOnClickListener(null)
                    }
                }

            }
            getView<RecyclerView>(R.id.rv_plat_list).also {
                // Only null hides the channel list; an empty list still shows an empty strip.
                if (info.channels == null) {
                    it.hide()
                } else {
                    it.show()
                    // A new layout manager and adapter are created on every bind, so a recycled
                    // row never shows another row's channels.
                    it.layoutManager = LinearLayoutManager(this@CarLoanHistoryActivity, LinearLayoutManager.HORIZONTAL, false)
                    it.adapter = RBAdapter<CarLoanHistoryInfo.ListInfo.ChannelsInfo>(this@CarLoanHistoryActivity)
                        .setLayoutId(R.layout.item_car_loan_history_plat)
                        .setDataList(info.channels)
                        .setBindListener(PlatIconBinder)
                }
            }
        }
    }

    // Sends the id as loan_id. A successful response is not inspected beyond arriving, and the
    // list is then refreshed to show the new status.
    private fun cancelLoan(loanId: String) {
        HttpClient.fromContext(this)
            .params(ApiClient.defaultParams())
            .param("loan_id", loanId)
            .path("loan/cancel")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    toast(s)
                }

                override fun onSuccess(result: JsonObject?) {
                    Log.i("CarLoanHistory", "Cancel Success")
                    rl_list.triggerRefresh()
                }
            })
    }

    // Nothing is sent unless the user presses the sure button; the cancel button just closes the
    // dialog.
    private fun showCancelDialog(loanId: String) {
        DialogBuilder(this)
            .setTitle("是否取消贷款申请？")
            .setMessage("取消后，您将不再收到平台来电。")
            .setSureText("是")
            .setCancelText("否")
            .setSureListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    cancelLoan(loanId)
                }
            })
            .create()
            .show()
    }

    // A stateless singleton, so every nested adapter can share it; it loads each channel's icon
    // into iv_plat.
    private object PlatIconBinder : ItemBinder<CarLoanHistoryInfo.ListInfo.ChannelsInfo> {
        override fun convert(holder: HolderHelper, item: CarLoanHistoryInfo.ListInfo.ChannelsInfo) {
            with(holder) {
                getView<ImageView>(R.id.iv_plat).also { it.loadImage(item.icon) }
            }
        }
    }
}
