/*
 * Shows the detail of one vehicle-detection order, fetched by the order id in the launching
 * Intent. initData sets the title bar and wires the reload and cancel buttons. initListeners sends
 * the detail request: on success bindOrderDetail fills the views and the retry view is hidden,
 * otherwise any message is shown with the retry view. Reload hides that view and repeats the
 * request. Cancel opens the cancel screen with the same order id; when its result arrives, this
 * screen may first open MyOrderActivity, then sets RESULT_OK and finishes.
 */
package com.ralrevel.toc.module.vehicle_detection

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.extensions.add as addToActivity

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.util.JsonUtil
import com.ralrevel.basic_utils.CheckUtils
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionOrderDetailEntry
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.activity_vehicle_detection_odrder_detail.*

class VehicleDetectionOrderDetailActivity : NewBaseActivity() {
    companion object {
        /**
         * Intent extra keys: the order id is read on every load and forwarded to the cancel
         * screen, and the launch-from value is compared with MyOrderActivity's class name.
         */
        const val KEY_ORDER_ID = "key_order_id"
        const val KEY_LAUNCH_FROM = "key_launch_from"
    }

    override fun getLayoutId(): Int = R.layout.activity_vehicle_detection_odrder_detail

    override fun initData() {
        setTitleBar("订单详情", R.drawable.left_arrow_black, 0)
        initClickListeners()
    }

    // Loads the order detail and binds it, or shows the retry view on failure
    override fun initListeners() {
        // Read on every call, so a reload asks for the same order again.
        val orderId = intent.getStringExtra(KEY_ORDER_ID)
        VehicleDetectionApi.getOrderDetail(
            this,
            orderId,
            { dismissDialog() }) { isOk: Boolean, msg: String?, data: String? ->
            hideLoading()
            // If parsing does not give a VehicleDetectionOrderDetailEntry, the safe cast yields
            // null, which takes the error branch even when isOk is true.
            val detail = JsonUtil.parseObject(data, VehicleDetectionOrderDetailEntry::class.java) as? VehicleDetectionOrderDetailEntry
            if (isOk && detail != null) {
                bindOrderDetail(detail)
                CheckUtils.gone(bad_network)
            } else {
                hideLoading()
                // The message is shown only when it is non-null, but the retry view appears either
                // way.
                msg?.let { showError(it) }
                CheckUtils.visible(bad_network)
            }
        }
    }

    private fun initClickListeners() {
        CheckUtils.onClick(reload) {
            // Hide the retry view before loading again; the request callback shows it again if the
            // load fails.
            bad_network.visibility = View.GONE
            initListeners()
        }
        CheckUtils.onClick(txt_cancel) {
            QQResult.with(this)
                .startWithPairs(
                    Intent(this, VehicleDetectionOrderCancelActivity::class.java),

                    KEY_ORDER_ID to intent.getStringExtra(KEY_ORDER_ID)
                )
                ?.subscribe(
                    { data: Intent? ->
                        if (intent.getStringExtra(KEY_LAUNCH_FROM) != MyOrderActivity::class.java.name) {
                            Intent(this, MyOrderActivity::class.java).let {
                                it.putExtra("flag", "35")
                                startActivity(it)
                            }
                        }
                        // Report RESULT_OK to whoever started this screen, then close it.
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    },
                    { it.printStackTrace() }
                )
                ?.addToActivity(this)
        }
    }

    private fun bindOrderDetail(detail: VehicleDetectionOrderDetailEntry) {
        // The time row and its divider share one visibility: both are hidden when appointTime is
        // null or empty, and both are shown with the time otherwise.
        detail.appointTime.let {
            if (it.isNullOrEmpty()) {
                ll_time.visibility = View.GONE
                line_time.visibility = View.GONE
            } else {
                CheckUtils.visible(ll_time)
                line_time.visibility = View.VISIBLE
                tv_appointmentTime.text = it
            }
        }

        tv_status.text = detail.title
        txt_tel.text = detail.customerTel
        tv_brandSer.text = detail.branderies
        tv_contactor.text = detail.contactor
        tv_tel.text = detail.contactel

        tv_conAddress.text = detail.contactShortAddress
        tv_orderId.text = detail.orderId
        tv_orderTime.text = detail.orderime
        tv_payTime.text = detail.payTime

        txt_desc.text = detail.subTitle
        // The cancel button shows only when isShowCancelbtn is exactly "1"; any other value, null
        // included, hides it.
        if (detail.isShowCancelbtn == "1") {
            CheckUtils.visible(txt_cancel)
        } else {
            CheckUtils.gone(txt_cancel)
        }

        // ACTION_DIAL opens the dialer with customerTel filled in rather than placing the call, so
        // no call permission is involved.
        CheckUtils.onClick(ll_tel) { _: View? ->
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + detail.customerTel)
                )
            )
        }
    }
}
