/*
 * Screen for cancelling a vehicle detection order whose id comes from the launching intent.
 * initData sets the title and wires the click handlers, and initListeners fetches the cancel info
 * to fill the order price, the refund amount and the cancel reasons. The reason row opens a bottom
 * dialog listing those reasons, and picking one stores its id and name. Submitting sends the
 * chosen id and, on success, logs an event, returns RESULT_OK and finishes. The reload button
 * hides the error view and repeats the fetch.
 */
package com.ralrevel.toc.module.vehicle_detection

import analytics.Track
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import app.extensions.setThrottledClickListener

import app.extensions.show

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.util.DialogUtils
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionCancleEntry
import kotlinx.android.synthetic.main.activity_vehicle_detection_order_cancel_layout.*
import org.jetbrains.anko.textColor

class VehicleDetectionOrderCancelActivity : NewBaseActivity() {
    companion object {
        /**
         * Intent extra holding the order id; if the extra is absent, both requests send an empty
         * string.
         */
        const val orderIdExtraKey = "key_order_id"
    }

    /**
     * Stays null until getCancelInfo succeeds, so a dialog opened before then gets a null item
     * list.
     */
    private var cancelReasons: List<VehicleDetectionCancleEntry.CancelReason>? = null
    /**
     * Empty until a reason is picked; bindReasonList compares each row's id with it to choose the
     * highlighted style.
     */
    private var selectedReasonId = ""
    private var selectedReasonName = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_detection_order_cancel_layout
    }

    override fun initData() {
        setTitleBar("申请取消", R.drawable.left_arrow_black, 0)
        bindClickListeners()
    }

    override fun initListeners() {
        // The first callback only dismisses the dialog; the second gets the outcome, a message and
        // the raw data.
        VehicleDetectionApi.getCancelInfo(this, intent.getStringExtra(orderIdExtraKey) ?: "", {
            dismissDialog()
        }, { success, msg, data ->
            hideLoading()
            // The safe cast yields null when parsing gives anything else, which sends even a
            // successful call to the failure branch.
            val entry = JsonUtil.parseObject(data, VehicleDetectionCancleEntry::class.java) as? VehicleDetectionCancleEntry
            if (success && entry != null) {
                tv_orderPrice.setTextValue(entry?.price)
                tv_backPrice.setTextValue(entry?.refundMoney)
                cancelReasons = entry?.cancelReasons
            } else {
                hideLoading()
                msg?.let {
                    showError(msg)
                }
                // The error view's reload button hides it and calls this method again.
                bad_network.show()
            }
        })
    }

    private fun TextView.setTextValue(s: String?) {
        // A null argument becomes the text "null", because toString on a null String returns that
        // word.
        text = s.toString()
    }

    private fun bindReasonList(lvReason: ListView?, dialog: Dialog?) {
        val adapter = GenericListAdapter<VehicleDetectionCancleEntry.CancelReason>(this)
            .setLayoutId(R.layout.item_detection_cancle)
            .setItemList(cancelReasons)
            .setItemBinder(object : ItemBinder<VehicleDetectionCancleEntry.CancelReason> {
                override fun convert(holder: HolderHelper, t: VehicleDetectionCancleEntry.CancelReason) {
                    holder.itemView.findViewById<TextView>(R.id.tv_reason).text = t.name
                    if (t.id == selectedReasonId) {
                        holder.itemView.background =
                            resources.getDrawable(R.drawable.bg_detection_selected)
                        holder.itemView.findViewById<TextView>(R.id.tv_reason).textColor = Color.parseColor("#ff6600")
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_reason).textColor = Color.parseColor("#333333")
                        holder.itemView.background =
                            resources.getDrawable(R.drawable.bg_detection_unselected)
                    }
                    // A tap closes the dialog, then records the pick. The next opening builds a
                    // fresh adapter, so the new pick is highlighted.
                    holder.itemView.setThrottledClickListener {
                        dialog?.dismiss()
                        selectedReasonName = t.name ?: ""
                        selectedReasonId = t.id ?: ""
                        tv_reason.text = selectedReasonName
                    }
                }
            })

        lvReason?.adapter = adapter
    }

    private fun bindClickListeners() {
        ll_reason.setThrottledClickListener {
            showReasonDialog()
        }
        ll_do.setThrottledClickListener {
            // This checks the shown reason text rather than selectedReasonId, and that text is
            // only set when a reason is picked.
            if (tv_reason.text.isNullOrEmpty()) {
                showError("请选择取消原因")
            } else {
                submitCancel()
            }
        }
        reload.setThrottledClickListener {
            bad_network.visibility = View.GONE
            initListeners()
        }
    }

    private fun submitCancel() {
        val orderId: String = intent.getStringExtra(orderIdExtraKey) ?: ""
        VehicleDetectionApi.cancelOrder(this, orderId, selectedReasonId, {

            dismissDialog()
        }, { success, msg, data ->
            hideLoading()
            if (success) {
                Track().addParam("操作", "申请取消页面")
                    .logEvent("取消车辆检测-事故排查订单")
                Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show()
                // The caller receives RESULT_OK with an empty intent as the only sign that the
                // order is cancelled.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                hideLoading()
                msg?.let {
                    showError(msg)
                }
            }
        })

    }

    private fun showReasonDialog() {
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_detection_order_cancle, null)
        val dia = DialogUtils.showDialog(
            this, dialogView,
            true,
            Gravity.BOTTOM,
            mapOf(R.id.tv_cancel to {}),
            false
        )
        // The list is filled after the dialog is shown, so each opening reflects the current
        // cancelReasons and selection.
        val lvReason = dialogView.findViewById<ListView>(R.id.lv_reason)
        bindReasonList(lvReason, dia)
    }
}
