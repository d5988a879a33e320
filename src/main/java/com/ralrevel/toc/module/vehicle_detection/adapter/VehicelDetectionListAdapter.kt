/*
 * Binds a list of vehicle-detection orders into swipeable rows whose colors, checkbox, pay button
 * and tap action are chosen by the order's status string. Besides the order list, the adapter
 * keeps two position lists: selectedPositions, filled by checkbox toggles in edit mode, and
 * disabledPositions, which the caller fills through updateDisabledPositions so that rows in
 * wait-detect, detecting or closed state cannot be selected. A row tap does one of three things,
 * checked in this order: it toggles selection, it closes an open swipe, or it acts on the status.
 * The status action is one of paying, opening the report URL, showing a dialog, or re-querying the
 * order through VehicleDetectionApi. A re-query copies the fresh fields into the same order
 * object, calls notifyDataSetChanged, and may then navigate onward depending on the new status.
 * Deletion is only reported through OnDeleteListener with the order id; the adapter never removes
 * the row itself.
 */
package com.ralrevel.toc.module.vehicle_detection.adapter

import com.ralrevel.toc.module.order.bindSwipeRow

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import analytics.Track
import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.invisible

import app.extensions.setThrottledClickListener

import app.extensions.show

import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.privetor.util.ToastUtils
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionApi
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionOrderDetailActivity
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionPayActivity
import com.ralrevel.toc.module.vehicle_detection.bean.DetectionOrder
import com.ralrevel.toc.module.webview.SimpleWebViewActivity

/**
 * listData is kept by reference, so replaceOrders clears and refills the caller's own list rather
 * than a copy.
 */
class VehicelDetectionListAdapter(
    activity_: Activity, listData: ArrayList<DetectionOrder>
): MyOrderBasicAdapter<VehicelDetectionListAdapter.ViewHolder>() {

    companion object {
        /**
         * 待支付
         */
        const val STATUS_WAIT_PAY = "1"
        /**
         * Together with STATUS_CLOSED, these are the statuses that updateDisabledPositions marks
         * unselectable and whose checkbox onBindItem makes unclickable.
         */
        const val STATUS_WAIT_DETECT = "2"
        const val STATUS_DETECTING = "3"
        /**
         * 报告已出
         */
        const val STATUS_REPORT_READY = "4"
        /**
         * 已取消，退款已返还
         */
        const val STATUS_REFUNDING = "-2"

        /**
         * 超时未支付，交易已关闭
         */
        const val STATUS_CANCELED = "-4"
        /**
         * 已取消，退款将原路退回
         */
        const val STATUS_CLOSED = "-1"
    }

    private val activity: Activity = activity_

    private val loadingDialog = LoadingDialog(activity)

    private var deleteListener: OnDeleteListener? = null

    /**
     * When true, rows show checkboxes, and a row tap toggles selection instead of acting on the
     * order.
     */
    private var editMode = false

    /**
     * Applied only to wait-pay, report-ready, canceled and refunding rows; every other row gets
     * swiping disabled on bind, whatever this holds.
     */
    private var swipeEnabled = false

    var marked = false

    private var orderDatas = listData

    /**
     * Holds adapter positions, not order ids, so entries match orders only while orderDatas keeps
     * the same order; setEditMode clears it on every call.
     */
    val selectedPositions = ArrayList<Int>()

    /**
     * Holds indices into the list given to updateDisabledPositions; only clearDisabledPositions
     * empties it, so callers must clear it before recomputing for a changed list.
     */
    val disabledPositions = ArrayList<Int>()

    private var selectionListener: BooleanListener? = null

    init {
        loadingDialog.setMessage("加载中")
    }

    fun setSwipeEnabled(open: Boolean) {
        this.swipeEnabled = open
    }

    /**
     * Entering edit mode turns swiping off, leaving it turns swiping back on, and the selection is
     * reset either way; nothing is notified here, so the caller must refresh the rows.
     */
    fun setEditMode(enabled: Boolean) {
        editMode = enabled
        setSwipeEnabled(!enabled)
        selectedPositions.clear()
    }

    fun setOnDeleteListener(deleteOrder: OnDeleteListener) {
        deleteListener = deleteOrder
    }

    fun setOnSelectionChangedListener(callback: BooleanListener) {
        selectionListener = callback
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun getSwipeLayoutResourceId(position: Int) = R.id.sl_message

    override fun getDataCount(): Int = orderDatas.size

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_comp_detection_history, parent, false)
        return ViewHolder(itemView, viewType)
    }

    inner class ViewHolder(convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        var convertView: View = convertView
        var orderIdText: TextView = itemView.findViewById(R.id.tv_order)
        var datetimeText: TextView = itemView.findViewById(R.id.datetime)
        var statusText: TextView = itemView.findViewById(R.id.status)
        var seriesNameText: TextView = itemView.findViewById(R.id.series_name)
        var swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        var deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_delete)
        var deleteText: TextView = itemView.findViewById(R.id.delete)
        var checkBox: CheckBox = itemView.findViewById(R.id.cb_select)
        val requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)
        var failReasonText: TextView = itemView.findViewById(R.id.tv_fail_reason)
    }


    override fun onBindItem(holder: ViewHolder, position: Int) {
        bindSwipeRow(holder.itemView, position)

        // A position beyond orderDatas gets only the swipe-row binding above and no order data.
        if (position < 0 || position >= orderDatas.size) {
            return
        }

        val order = orderDatas[position]

        if (editMode) {
            holder.checkBox.show()
            // The checked state is recomputed from selectedPositions on every bind because holders
            // are recycled across positions.
            holder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.checkBox.hide()
        }

        val listener = DeleteClickListener(holder)

        // Swiping starts disabled and is re-enabled with swipeEnabled only in the deletable status
        // branches below, so other statuses can never be swiped to delete.
        holder.swipeLayout.setSwipeEnabled(false)

        val status = order.status
        // The pay button is hidden by default; only the wait-pay branch shows it, and wait-detect
        // makes it invisible, which keeps its space in the layout.
        holder.requeryStatusText.hide()
        holder.statusText.text = order.requeryStatus
        holder.statusText.text = order.orderStatusName
        holder.seriesNameText.text = order.seriesName

        // Deletable statuses get the delete_select background and a clickable checkbox, while
        // wait-detect, detecting and closed get circle_d and a non-clickable one, matching
        // updateDisabledPositions.
        when (status) {
            STATUS_WAIT_PAY -> {//待支付
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)

                holder.seriesNameText.text = order.seriesName

                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))

                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)

                holder.requeryStatusText.show()
                holder.requeryStatusText.text = "去支付"
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)

                // The button opens payment directly, just as tapping a wait-pay row does.
                holder.requeryStatusText.setThrottledClickListener {
                    goToPay(order)
                }
            }

            STATUS_WAIT_DETECT -> {
                holder.seriesNameText.text = order.seriesName

                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))

                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)

                holder.requeryStatusText.invisible()
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
            }

            STATUS_DETECTING -> {
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))

                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            STATUS_REPORT_READY -> { // 4 报告已出
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)

                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))

                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            STATUS_CANCELED -> { // -4 超时未付款
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)

                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))

                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            STATUS_REFUNDING -> { // -2 已退款
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)

                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))

                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            STATUS_CLOSED -> { // -1
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))

                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
        }

        bindTips(order, holder)

        //划开与收起方式
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        // The delete listener looks up the holder's adapter position at click time, not the
        // position captured during this bind.
        holder.deleteText.setOnClickListener(listener)

        // By the time this runs, the click has already flipped isChecked, so toggleSelection only
        // syncs selectedPositions with it; disabled rows return early and never enter the
        // selection.
        holder.checkBox.setOnClickListener {
            if (disabledPositions.contains(position)) {
                return@setOnClickListener
            }

            holder.checkBox.also { v ->
                toggleSelection(v, position)
            }
        }
        // The order of checks matters: edit-mode selection comes first, then closing an open
        // swipe, then the status action, so a tap never acts on an order while selecting or while
        // the delete button is showing.
        holder.convertView.setThrottledClickListener {
            val checkBox = it.findViewById<View>(R.id.cb_select) as CheckBox
            if (checkBox.visibility == View.VISIBLE) {
                if (disabledPositions.contains(position)) {
                    return@setThrottledClickListener
                }

                // Unlike a click on the checkbox itself, a row tap must flip the box by hand
                // before syncing the selection.
                checkBox.isChecked = !checkBox.isChecked

                toggleSelection(checkBox, position)

                return@setThrottledClickListener
            }
            if (holder.swipeLayout.openStatus === SwipeLayout.Status.Open) {
                holder.swipeLayout.close(true)
                return@setThrottledClickListener
            }

            // status was captured at bind time, so after a re-query changes order.status, taps
            // follow the old value until the row is rebound; refreshOrderStatus calls
            // notifyDataSetChanged to rebind.
            when (status) {
                STATUS_REFUNDING -> { // 已退款
                    showRefundedDialog()
                }
                STATUS_CANCELED -> { // -4 超时未付款
                    showTimeoutDialog(order)
                }
                STATUS_WAIT_PAY -> { //待支付
                    goToPay(order)
                }
                STATUS_WAIT_DETECT, STATUS_DETECTING -> {
                    refreshOrderStatus(order)
                }
                STATUS_REPORT_READY -> {
                    openReport(order)
                }
                STATUS_CLOSED -> {
                    refreshOrderStatus(order)
                }
                else -> {
                    Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }
        }
        holder.datetimeText.text = "更新时间：" + AppUtils.reformatDate(order.datetime)
        holder.orderIdText.text = "订单号：${order.orderId}"
    }

    /**
     * Shows a single tip line: appointTips wins when non-empty, otherwise refundTips is shown, and
     * when both are null or empty the view is removed from the layout. For example, an empty
     * appointTips with refundTips "x" shows "x".
     */
    private fun bindTips(order: DetectionOrder, holder: ViewHolder) {
        val requeryTips = order.appointTips
        val refundTips = order.refundTips
        if (refundTips.isNullOrEmpty() && requeryTips.isNullOrEmpty()) {
            holder.failReasonText.visibility = View.GONE
        } else {
            holder.failReasonText.visibility = View.VISIBLE
            holder.failReasonText.text = if (requeryTips.isNullOrEmpty()) {
                refundTips
            } else {
                requeryTips
            }
        }
    }

    /**
     * Keeps selectedPositions free of duplicates and tells the listener whether every selectable
     * row is selected. For example, with 5 orders of which 2 are disabled, selecting the third
     * enabled row gives 3 == 5 - 2, so the listener receives true.
     */
    private fun toggleSelection(checkBox: CheckBox, position: Int) {
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        selectionListener?.onChanged(selectedPositions.size == orderDatas.size - disabledPositions.size)
    }

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    /**
     * Adds the index of each wait-detect, detecting or closed order, skipping indices already
     * present. It never removes any, so an order that leaves those statuses stays disabled until
     * clearDisabledPositions is called.
     */
    fun updateDisabledPositions(list: ArrayList<DetectionOrder>) {
        for (i in list.indices) {
            val order = list[i]
            if ((order.status == STATUS_WAIT_DETECT || order.status == STATUS_DETECTING || order.status == STATUS_CLOSED) && !disabledPositions.contains(i)) {
                disabledPositions.add(i)
            }
        }
    }

    /**
     * Resolves the order at click time and ignores clicks from holders that are no longer bound,
     * which report NO_POSITION.
     */
    inner class DeleteClickListener(vh_: ViewHolder) : View.OnClickListener {
        var holder: ViewHolder = vh_

        override fun onClick(v: View) {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val beanDescList = orderDatas[position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> if (deleteListener != null) {
                    // A null orderId is sent as an empty string, and removing the row is left to
                    // the listener.
                    deleteListener?.onDelete(beanDescList.orderId ?: "")
                }
            }
        }
    }


    /**
     * Mutates the constructor's list in place without notifying; selectedPositions and
     * disabledPositions are left unchanged.
     */
    fun replaceOrders(infoList: List<DetectionOrder>) {
        orderDatas.clear()
        orderDatas.addAll(infoList)
    }

    interface OnDeleteListener {
        fun onDelete(orderId: String)
    }

    private fun showRefundedDialog() {
        DialogBuilder(activity)
            .setMessage("订单已取消，退款已经返还至您的支付账户，注意查收")
            .setSureText("我知道了")
            .hideCancel()
            .create().show()
    }

    /**
     * Confirming goes to the payment screen for the same order.
     */
    private fun showTimeoutDialog(order: DetectionOrder) {
        DialogBuilder(activity)
            .setMessage("因长时间未付款，交易已关闭，是否更新信息去检测？")
            .setSureText("确定")
            .setCancelText("取消")
            .setSureListener { goToPay(order) }
            .create().show()
    }

    private fun showRefundWorkdayDialog() {
        DialogBuilder(activity)
            .setMessage("订单已取消，退款将在1个工作日内原路退回至支付账户")
            .setSureText("我知道了")
            .hideCancel()
            .create().show()
    }

    /**
     * Uses its own LoadingDialog, shown from the first callback and dismissed when the response
     * arrives. On success, the parsed order's fields are copied into the existing object so the
     * list entry updates in place; a body that does not parse returns silently, with the dialog
     * already dismissed. With showResult false, a successful call only refreshes the rows, but a
     * failed one still shows the network toast.
     */
    private fun refreshOrderStatus(order: DetectionOrder, showResult: Boolean = true) {
        val loadingDialog = LoadingDialog(activity)
        VehicleDetectionApi.getOrderStatus(activity, order.orderId ?: "", {
            loadingDialog.showDialog()
        }) { success, code, content ->
            loadingDialog.dismissDialog()
            if (success) {
                val newInfo: DetectionOrder = JsonUtil.parseObject(content, DetectionOrder::class.java) as? DetectionOrder ?: return@getOrderStatus
                order.orderStatusName = newInfo.orderStatusName
                order.status = newInfo.status
                order.refundTips = newInfo.refundTips
                order.appointTips = newInfo.appointTips
                order.datetime = newInfo.datetime
                order.seriesName = newInfo.seriesName
                order.requeryStatus = newInfo.requeryStatus
                order.orderId = newInfo.orderId
                order.reportUrl = newInfo.reportUrl
                notifyDataSetChanged()
                // The next step follows the new status. Report-ready shows a toast and opens the
                // report, and waiting or detecting open the detail screen. Refunding and canceled
                // show the same dialogs as a row tap, and closed shows the refund-notice dialog.
                when (order.status) {
                    STATUS_REPORT_READY -> {
                        if (showResult) {
                            ToastUtils.showToastText(activity, "订单报告已出")
                            openReport(order)
                        }
                    }
                    STATUS_WAIT_DETECT -> {
                        if (showResult) {
                            goToOrderDetail(order)
                        }
                    }
                    STATUS_DETECTING -> {
                        if (showResult) {
                            goToOrderDetail(order)
                        }
                    }
                    STATUS_REFUNDING -> {
                        if (showResult) {
                            showRefundedDialog()
                        }
                    }
                    STATUS_CANCELED -> {
                        if (showResult) {
                            showTimeoutDialog(order)
                        }
                    }
                    STATUS_CLOSED -> {
                        if (showResult) {
                            showRefundWorkdayDialog()
                        }
                    }
                }
            } else {
                ToastUtils.showToastText(activity, "似乎已经断开网络连接")
            }
        }
    }

    private fun goToOrderDetail(order: DetectionOrder) {
        // When the started screen's result stream emits, the order is re-queried with showResult
        // false, so the row updates silently without navigating again; errors are only printed.
        com.branerio.result.QQResult.with(activity)
            .startWithPairs(Intent(activity, VehicleDetectionOrderDetailActivity::class.java), "key_order_id" to (order.orderId ?: ""), "key_launch_from" to MyOrderActivity::class.java.name)
            ?.subscribe({
                refreshOrderStatus(order, false)
            }, ErrorPrinter.ERROR_PRINTER)
            ?.addToActivity(activity)
    }

    private fun goToPay(order: DetectionOrder) {
        // Logs an analytics event before each navigation to payment, whether it starts from the
        // button, a row tap or the timeout dialog.
        Track().addParam("来源", "车辆检测-事故排查订单列表待支付").logEvent("进入车辆检测-事故排查支付页")
        Intent(activity, VehicleDetectionPayActivity::class.java).putExtra("key_order_id", order.orderId ?: "")
        // Starts the payment screen with the order id, empty if null, and the launching activity's
        // class name as extras.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, VehicleDetectionPayActivity::class.java, arrayOf("key_order_id" to (order.orderId ?: ""), "key_lcunch_from" to activity::class.java.name))
    }

    private fun openReport(order: DetectionOrder) {
        // Without a report URL the tap does nothing, including after a re-query that reaches
        // report-ready.
        if(order.reportUrl.isNullOrEmpty()){
            return
        }
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, SimpleWebViewActivity::class.java, arrayOf("url" to order.reportUrl))
    }

}
