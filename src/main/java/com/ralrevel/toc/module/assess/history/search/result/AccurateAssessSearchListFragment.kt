/*
 * Lists accurate-valuation orders whose model name matches the search text, using a fuzzy-query
 * endpoint, and routes each order according to its status. loadData sends searchText from the base
 * class, and its callback passes either the data to showResults or a message to showError.
 * bindItem and onItemClicked switch on the same status strings "-4", "2" and "1"; any other status
 * leaves the status text untouched and does nothing on click. The fragment registers with EventBus
 * once its activity exists, unregisters in onDestroy, and reloads the list on the main thread when
 * PAY_SUCCESS_RESULT is posted.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.show

import app.event.Event.EventType
import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity
import com.privetor.activity.accuratedingjia.AccuratePriceActivity
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.AccurateHistoryInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.fragment.AssessFragment
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

// 精准估价搜索经过网络请求
class AccurateAssessSearchListFragment : BaseSearchListFragment<AccurateHistoryInfo.DataBean>() {
    /**
     * Row layout the base class inflates for each result; bindItem fills in its views.
     */
    override fun getItemLayoutId(): Int {
        return R.layout.item_accurate_assess_search_layout
    }

    override fun loadData() {
        // Default API params are combined with model_name set to the current searchText.
        HttpClient.fromFragment(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("model_name", searchText)
                .path("util/eval_authorized/pricing_fuzzy_query")
                .request(object : HttpClient.HttpCallback<JsonArrayInfo<AccurateHistoryInfo.DataBean>>() {
                    override fun onSuccess(obj: JsonArrayInfo<AccurateHistoryInfo.DataBean>?) {
                        // A delivered response can still be a server-side failure, so isSuccess
                        // decides between showing the data and showing the response's msg; both
                        // branches assume obj is non-null.
                        if (HttpClient.isSuccess(obj)) showResults(obj!!.data) else showError(obj!!.msg)
                    }

                    // Transport-level failures go to the same error display as server errors.
                    override fun onFailed(errorMsg: String?) {
                        showError(errorMsg)
                    }
                })
    }

    override fun bindItem(holder: HolderHelper, item: AccurateHistoryInfo.DataBean, position: Int) {
        holder.setText(R.id.series_name, item.model_name)
        // The VIN view is hidden on every row.
        holder.getView<View>(com.caltevio.activity.R.id.vin).hide()
        holder.setText(R.id.tv_order, "订单号：" + item.order_id)
        // update_time is passed through AppUtils.reformatDate before display.
        holder.setText(R.id.datetime, "时    间：" + AppUtils.reformatDate(item.update_time))
        val status = holder.getView(R.id.status) as TextView
        val requeryStatus = holder.getView(R.id.tv_requery_status) as TextView
        // This is hidden first and shown only for status "1", so a reused row never keeps the
        // label from an earlier item.
        requeryStatus.hide()
        when (item.status) {
            "-4" -> {//交易已关闭
                status.text = "交易关闭"
                status.setTextColor(getColorCompat(context!!, R.color.text2))
            }
            "2" -> {//报告已出
                status.text = "报告已出"
                status.setTextColor(0xFF4BC4FB.toInt())
            }
            "1" -> {
                status.text = "待支付"
                status.setTextColor(getColorCompat(context!!, R.color.orange))
                requeryStatus.show()
            }
            else -> {
            }
        }
    }

    override fun onItemClicked(position: Int, item: AccurateHistoryInfo.DataBean) {
        when (item.status) {
            "-4" -> {//交易已关闭
                // For a closed order ("-4"), a confirmation dialog offers to re-run the query.
                val dialogBuilder = DialogBuilder(activity)
                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                        .setSureText("确定")
                        .setCancelText("取消")
                        .setSureListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The order is stored on the event constant before posting, so
                                // subscribers read it from HISTORY_TO_ACCURATE.value.
                                EventType.HISTORY_TO_ACCURATE.value = item
                                EventBus.getDefault().post(EventType.HISTORY_TO_ACCURATE)
                                // This static flag is set before NaviActivity starts, so it is
                                // already in place when that activity's fragments run.
                                AssessFragment.pendingAccurateTab = true
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing NaviActivity and
                                // clears activities above it; the extras select
                                // QuickAssessFragment.
                                val intent = Intent(activity, NaviActivity::class.java)
                                        .putExtra("showFragment", "QuickAssessFragment")
                                        .putExtra("fragment", "QuickAssessFragment")
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                activity!!.startActivity(intent)
                            }
                        }).create()
                dialogBuilder.show()
            }
            "2" -> {//报告已出
                // For a finished report ("2"), only the order's params are needed to show the
                // result.
                startActivity<AccuratePriceActivity>("params" to item.params)
            }
            "1" -> {
                // For an unpaid order ("1"), the payment screen receives params, order id, price
                // and model name.
                startActivity<AccurateDingJiaPayActivity>("params" to item.params,
                        "order_id" to item.order_id,
                        "price" to item.price,
                        "modelName" to item.model_name)
            }
            else -> {
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so it checks first; the callback
        // can run again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering here rather than in onDestroyView keeps the subscription for the fragment's
     * whole lifetime.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Every EventType posted reaches this method, but only PAY_SUCCESS_RESULT acts; it re-runs the
     * same search so a just-paid order shows its new status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(event: EventType) {
        when (event) {
            EventType.PAY_SUCCESS_RESULT -> loadData()
            else -> {
            }
        }
    }
}
