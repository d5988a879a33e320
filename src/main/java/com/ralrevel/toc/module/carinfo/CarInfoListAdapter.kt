/*
 * Binds each vehicle-query order to a swipeable row whose status label, colours, extra views and
 * tap action depend on the order's numeric status code. The host sets shared state through
 * setEditMode, setSwipeEnabled, collectDisabledPositions and replaceData. onBindViewHolder reads
 * that state, so rows show a change only once they are bound again. In edit mode rows show
 * checkboxes, and taps toggle positions in selectedPositions while skipping positions in
 * disabledPositions; each toggle tells the check listener whether every selectable row is
 * selected. Outside edit mode a tap opens a dialog, the payment screen, the report page or the
 * re-query form, and the delete button passes the order id to DeleteListener.
 */
package com.ralrevel.toc.module.carinfo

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
import androidx.recyclerview.widget.RecyclerView
import analytics.Track
import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.QQResult
import rx.functions.Action1
import org.jetbrains.anko.startActivity
class CarInfoListAdapter(private val activity: Activity, private var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) : RecyclerSwipeAdapter<CarInfoListAdapter.ViewHolder>() {
    private var swipeEnabled = false
    /**
     * Holds adapter positions, not order ids, so the entries stop matching their orders whenever
     * the list is replaced or reordered.
     */
    private val selectedPositions = ArrayList<Int>()
    /**
     * Positions of orders in status 2, 4 or -1, filled only by collectDisabledPositions; taps in
     * edit mode ignore these rows.
     */
    private val disabledPositions = ArrayList<Int>()
    private var editMode: Boolean = false
    private var deleteListener: DeleteListener? = null
    /**
     * Stored only for callers to read back through isPendingRefresh; nothing in this adapter acts
     * on it.
     */
    private var pendingRefresh = false
    private var checkChangeListener: BooleanListener? = null
    private val loadingDialog = LoadingDialog(activity).apply {
        setMessage("加载中")
    }

    fun clearDisabledPositions() {
        this.disabledPositions.clear()
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes alter the adapter's
     * selection.
     */
    fun getSelectedPositions(): ArrayList<Int> {
        return selectedPositions
    }

    fun getDisabledPositions(): ArrayList<Int> {
        return disabledPositions
    }

    fun isPendingRefresh(): Boolean {
        return pendingRefresh
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs before the bounds check, so it is called even for a position the guard below
        // rejects.
        bindSwipeRow(holder.itemView, position)
        if (position !in 0..listData.lastIndex) return
        val vin = listData[position]
        if (editMode) {
            holder.checkBox.show()
            // Re-applies the checked state from selectedPositions, because a recycled holder still
            // carries the checkbox state of its previous row.
            holder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.checkBox.hide()
        }
        val listener = DeleteClickListener(holder)
        // Swipe is reset to off on every bind; only statuses -4, 1, 3 and -2 turn it back on, so
        // rows in status 2, -1, 4 or an unknown status never swipe.
        holder.swipeLayout.setSwipeEnabled(false)

        // Both optional views start hidden on each bind; status 1 shows the pay button and status
        // -2 shows the failure reason, so recycled rows never keep them by mistake.
        holder.requeryStatusView.hide()
        holder.failReasonView.hide()
        // status captured at bind time, also used by the item click below
        val status = vin.status
        when (status) {
            -4 -> {//交易关闭:       状态码-4
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusView.text = "交易关闭"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
            1 -> {// 待支付 状态码 1
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusView.text = "待支付"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusView.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)

                holder.requeryStatusView.text = "去支付"
                holder.requeryStatusView.show()
            }
            2 -> {  // 查询中： 状态码 2
                holder.statusView.text = "查询中"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
            3 -> { // 报告已出： 状态码 3
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusView.text = "报告已出"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
            -2 -> { //已退款   状态码 -2
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusView.text = "已退款"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                if (vin.failed_reason.isNotEmptyText()) {
                    holder.failReasonView.show()
                    holder.failReasonView.text = vin.failed_reason
                } else {
                    holder.failReasonView.hide()
                }

            }
            -1, 4 -> { //退款中     状态码 -1、4
                holder.statusView.text = "退款中"
                holder.statusView.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        // The long-press handler is built from this row's vin and replaced on every bind.
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(vin.vin))

        holder.deleteView.setOnClickListener(listener)
        // Uses the position captured at bind time, and does nothing for positions in
        // disabledPositions.
        holder.checkBox.setOnClickListener { _ ->
            if (disabledPositions.contains(position)) return@setOnClickListener
            updateSelection(holder.checkBox, position)
        }
        holder.rootView.setOnClickListener { view ->
            val checkBox = view.findViewById<View>(R.id.cb_select) as CheckBox
            if (checkBox.visibility == View.VISIBLE) {
                if (disabledPositions.contains(position)) return@setOnClickListener
                checkBox.isChecked = !checkBox.isChecked
                // The checkbox state is flipped by hand before updateSelection, because a tap on
                // the row does not reach the checkbox itself.
                updateSelection(checkBox, position)
            } else {
                when {
                    // A row whose swipe menu is open is closed by the first tap, and its status
                    // action runs only on a later tap.
                    holder.swipeLayout.openStatus == SwipeLayout.Status.Open -> {
                        holder.swipeLayout.close(true)
                    }
                    status == -4 -> {
                        DialogBuilder(activity)
                                .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setSureText("确定")
                                .setCancelText("取消")
                                .setSureListener {
                                    // Opens the vehicle form pre-filled with this order's data,
                                    // and passes its id as old_id so a new query can be placed
                                    // after the closed one.
                                    activity.startActivity<CarInfoActivity>(
                                            "vin" to vin.vin,
                                            "car_number" to vin.carNumber,
                                            "old_id" to vin.orderId,
                                            "engine" to vin.engineNo,
                                            "car_type_id" to vin.carType
                                    )
                                }.create().show()
                    }
                    status == 1 -> {
                        Track()
                                .addParam("来源", "订单列表页")
                                .logEvent("进入车辆信息核验支付页")
                        // After the payment screen returns an Intent, the report URL for this
                        // order is requested and opened in a web view; errors from the result
                        // stream are only printed by ThrowableLogger.
                        QQResult.with(activity)
                                .startWithPairs(Intent(activity, CommonPayActivity::class.java),
                                        "vin" to vin.vin,
                                        "orderId" to vin.orderId,
                                        "price" to vin.price,
                                        "type" to "27"
                                ).subscribe(Action1<Intent> {
                                    OrderStatusQuery.requestReportUrl(vin.orderId, {
                                        activity.startActivity<SimpleWebViewActivity>("url" to it)
                                    })
                                }, ThrowableLogger)
                                .addToActivity(activity)
                    }
                    status == 3 -> {
                        // Opens the report URL already held by the order, with no further request.
                        activity.startActivity<SimpleWebViewActivity>("url" to vin.reportUrl)
                    }
                    status == 2 -> {
                        DialogBuilder(activity).setMessage("正在查询中，请稍后查看")
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show()
                    }
                    status == -1 || status == 4 -> {
                        DialogBuilder(activity).setMessage("查询失败，您支付的金额将在1个工作内返回您的账户")
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show()
                    }
                    status == -2 -> {
                        DialogBuilder(activity).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show()
                    }
                    else ->
                        Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }
        }


        holder.seriesNameView.text = vin.title
        // The date goes through AppUtils.reformatDate before it is shown.
        holder.datetimeView.text = "时    间：${AppUtils.reformatDate(vin.updateTime)}"
        holder.vinView.text = "车架号：${vin.vin}"
        holder.orderIdView.text = "订单号：${vin.orderId}"

    }

    /**
     * Adds the position once when checked and removes the value when unchecked; Kotlin resolves
     * remove(Int) on a list of Int to remove-by-element, not by index.
     */
    private fun updateSelection(checkBox: CheckBox, position: Int) {
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        // Reports true when every selectable row is selected: for example 10 rows with 3 disabled
        // gives true at 7 selections and false at 6.
        checkChangeListener?.onChanged(selectedPositions.size == listData.size - disabledPositions.size)
    }

    /**
     * Every row uses the same SwipeLayout id, which is the one ViewHolder looks up as swipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(view, viewType)
    }

    /**
     * Clears the selection and makes swipe the opposite of edit mode; neither change reaches rows
     * on screen until they are bound again.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        setSwipeEnabled(!editMode)
        selectedPositions.clear()
    }

    /**
     * Changes the caller's list in place, since listData is the list given to the constructor. It
     * does not notify the adapter and does not recompute disabled positions; passing the adapter's
     * own list would leave it empty.
     */
    fun replaceData(infoList: List<AccidentVehicleOrderListInfo.ListsInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    fun setDeleteListener(deleteOrder: DeleteListener) {
        this.deleteListener = deleteOrder
    }

    fun setPendingRefresh(pendingRefresh: Boolean) {
        this.pendingRefresh = pendingRefresh
    }

    fun setCheckChangeListener(callback: BooleanListener) {
        checkChangeListener = callback
    }

    inner class DeleteClickListener(var holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // Reads the holder's position at click time, and drops clicks on a holder that is no
            // longer in range.
            val position = holder.adapterPosition
            if (position !in 0..listData.lastIndex) return
            val vinListInfo = listData[position]
            when (v.id) {
                // Only the delete text view gets this listener, but the ll_delete id is matched as
                // well.
                R.id.delete, R.id.ll_delete -> deleteListener?.delete(vinListInfo.orderId)
            }
        }

    }

    interface DeleteListener {
        fun delete(vinId: String)
    }

    /**
     * Only adds entries and never removes any, so clearDisabledPositions must run first when the
     * list changes or old indices stay disabled.
     */
    fun collectDisabledPositions(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) {
        list.forEachIndexed { index, listsInfo ->
            // 查询中（2）与退款中（4、-1）的订单不可选
            if ((listsInfo.status == 2 || listsInfo.status == 4 || listsInfo.status == -1) && !disabledPositions.contains(index)) {
                disabledPositions.add(index)
            }
        }
    }

    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses one layout, so the view type is always 0.
        return DEFAULT_VIEW_TYPE
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so it stays the same only while rows are not inserted,
        // removed or moved.
        return position.toLong()
    }

    companion object {
        private const val DEFAULT_VIEW_TYPE = 0
        private const val ZERO_VALUE = 0
    }

    inner class ViewHolder(var rootView: View, viewType: Int) : RecyclerView.ViewHolder(rootView) {
        var orderIdView: TextView = itemView.findViewById<View>(R.id.tv_order) as TextView
        var datetimeView: TextView = itemView.findViewById<View>(R.id.datetime) as TextView
        var statusView: TextView = itemView.findViewById<View>(R.id.status) as TextView
        var seriesNameView: TextView = itemView.findViewById<View>(R.id.series_name) as TextView
        /**
         * This id is resolved through com.caltevio.activity.R, not this module's R.
         */
        var vinView: TextView = itemView.findViewById<View>(com.caltevio.activity.R.id.vin) as TextView
        /**
         * sl_message is the same id that getSwipeLayoutResourceId returns.
         */
        var swipeLayout: SwipeLayout = itemView.findViewById<View>(R.id.sl_message) as SwipeLayout
        var deleteLayout: LinearLayout = itemView.findViewById<View>(R.id.ll_delete) as LinearLayout
        var deleteView: TextView = itemView.findViewById<View>(R.id.delete) as TextView
        var checkBox: CheckBox = itemView.findViewById<View>(R.id.cb_select) as CheckBox
        var failReasonView: TextView = itemView.findViewById(R.id.tv_fail_reason)
        var requeryStatusView: TextView = itemView.findViewById(R.id.tv_requery_status)
    }
}
