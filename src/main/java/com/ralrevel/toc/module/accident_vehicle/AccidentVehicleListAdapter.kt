/*
 * Drives a RecyclerView list of accident-vehicle query orders, where each row's status code picks
 * its label, colour, checkbox look, swipe availability and what a tap does. onBindItem reads
 * listData together with shared selection state: editMode shows the checkboxes, selectedPositions
 * holds checked rows and pendingPositions holds rows that cannot be selected. Checkbox and row
 * clicks both go through updateSelection, which tells selectionListener whether every selectable
 * row is checked. A tap on the delete view goes through DeleteClickListener to deleteListener with
 * the order id. updatePendingPositions only adds indices, so clearPendingPositions must run first
 * whenever the list is replaced.
 */
package com.ralrevel.toc.module.accident_vehicle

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
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.helper.CarOrderStatusHelper
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.QQResult
import rx.functions.Action1
import org.jetbrains.anko.startActivity

/**
 * listData is assigned the caller's list object in init, so replaceListData later clears and
 * refills that same object.
 */
class AccidentVehicleListAdapter(private val activity: Activity, list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) : MyOrderBasicAdapter<AccidentVehicleListAdapter.ViewHolder>() {
    private var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo> = arrayListOf()
    /**
     * true为编辑模式 false为正常模式
     */
    var editMode: Boolean = false
        set(value) {
            // Entering edit mode turns swipe off and leaving it turns swipe on, and either way the
            // selection is dropped; the setter itself rebinds no rows.
            field = value
            swipeEnabled = !value
            selectedPositions.clear()
        }
    var selectionListener: BooleanListener? = null
    /**
     * Only rows in status 1, 3, -2 or -4 use this flag; every other row has swipe forced off
     * during bind.
     */
    var swipeEnabled = false
    var deleteListener: DeleteOrderListener? = null
    var deleteEnabled = false
    /**
     * Holds row indices into listData, not order ids.
     */
    val selectedPositions = arrayListOf<Int>()
    /**
     * Indices of rows in status 2, 4 or -1; clicks that would select these rows are ignored.
     */
    val pendingPositions = arrayListOf<Int>()
    /**
     * One dialog is shared by every row and handed to the order-status query that runs after
     * payment.
     */
    private val loadingDialog: LoadingDialog = LoadingDialog(activity).apply { setMessage("加载中") }

    init {
        listData = list
    }

    override fun getDataCount(): Int {
        return listData.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun onBindItem(holder: ViewHolder, position: Int) {
        // Runs before the range check, so it is called even for a position outside listData.
        bindSwipeRow(holder.itemView, position)
        if (position < 0 || position >= listData.size) {
            return
        }
        val item = listData[position]
        // The checked state is restored from selectedPositions on every bind because row views are
        // recycled.
        if (editMode) {
            show(holder.selectCheckBox)
            holder.selectCheckBox.isChecked = selectedPositions.contains(position)
        } else {
            hide(holder.selectCheckBox)
        }
        val deleteClickListener = DeleteClickListener(holder)
        // Swipe starts off and the requery and fail-reason texts start hidden, so a recycled view
        // keeps nothing from its previous row.
        holder.swipeLayout.setSwipeEnabled(false)
        hide(holder.requeryStatusText)
        hide(holder.failReasonText)
        val status = item.status
        // Statuses: 1 awaiting payment, 2 querying, 3 report ready, -1 and 4 refunding, -2
        // refunded, -4 closed; 2, -1 and 4 get a non-clickable checkbox with the circle_d
        // background, matching what updatePendingPositions records.
        when (status) {
            1 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "待支付"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.text = "去支付"
                show(holder.requeryStatusText)
            }
            2 -> {
                holder.statusText.text = "查询中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            3 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "报告已出"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
            -1 -> {
                holder.statusText.text = "退款中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange));
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            -2 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "已退款"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
                // A failure reason is shown only for refunded orders that have a non-blank reason.
                if (item.failed_reason.isNotEmptyText()) {
                    show(holder.failReasonText)
                    holder.failReasonText.text = item.failed_reason
                } else {
                    hide(holder.failReasonText)
                }
            }
            4 -> {
                holder.statusText.text = "退款中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange));
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            -4 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "交易关闭"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(item.vin))
        holder.deleteText.setOnClickListener(deleteClickListener)
        holder.selectCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // setOnClickListener makes the checkbox clickable again despite isClickable =
                // false above, so this guard is what keeps pending rows out of the selection.
                if (pendingPositions.contains(position)) return
                updateSelection(holder.selectCheckBox, position)
            }
        })
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The checkbox is visible only when editMode was true at bind time, so its
                // visibility stands in for edit mode here.
                val selectBox = v.findViewById<CheckBox>(R.id.cb_select)
                if (selectBox.getVisibility() == View.VISIBLE) {
                    if (pendingPositions.contains(position)) return
                    // A row tap toggles the box by hand and then follows the same path as a direct
                    // checkbox click.
                    selectBox.setChecked(!selectBox.isChecked())
                    updateSelection(selectBox, position)
                } else {
                    // Outside edit mode, a tap on an open swipe row only closes it; the status
                    // action needs a further tap.
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        holder.swipeLayout.close(true)
                    } else {
                        // status is the value captured when this row was bound.
                        when (status) {
                            1->{
                                Track().addParam("来源", "订单列表页")
                                        .logEvent("进入事故车查询支付页面")
                                // Opens CommonPayActivity with vin, orderId, price and type "25";
                                // for each Intent emitted, the order status is queried with the
                                // same type and order id, and a non-empty url opens in a web view;
                                // errors go to PrintStackTraceAction.
                                QQResult.with(activity).startWithPairs(Intent(activity, CommonPayActivity::class.java), "vin" to item.vin, "orderId" to item.orderId, "price" to item.price, "type" to "25")
                                        .subscribe(Action1<Intent> {
                                            CarOrderStatusHelper.queryOrderStatus(activity, loadingDialog, "25", item.orderId) { _, url, _ ->
                                                if (!url.isNullOrEmpty()) activity.startActivity<SimpleWebViewActivity>("url" to url)
                                            }
                                        }, PrintStackTraceAction)
                                        .addToActivity(activity)
                            }
                            2 -> {
                                DialogBuilder(activity).setMessage("正在查询中，请稍后查看").setSureText("我知道了").hideCancel().create().show()
                            }
                            -2, -1, 4 -> {
                                // -2 gets the "refund already returned" text, while -1 and 4 get
                                // the "will be returned" text.
                                DialogBuilder(activity).setMessage("查询失败，${if (status == -2) "退款已经返还至您的支付账户，请注意查收" else "您支付的金额将在1个工作内返回您的账户"}").setSureText("我知道了").hideCancel().create().show()
                            }
                            -4 -> {
                                // Confirming restarts the query in AccidentVehicleActivity,
                                // prefilled with this order's vin and engine number.
                                DialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？").setSureText("确定").setCancelText("取消").setSureListener { activity.startActivity<AccidentVehicleActivity>("vin" to item.vin, "engine_no" to item.engineNo) }.create().show()
                            }
                            3 -> {
                                activity.startActivity<SimpleWebViewActivity>("url" to item.reportUrl)
                            }
                            else -> {
                                Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                            }
                        }
                    }
                }
            }
        })
        holder.titleText.text = item.title
        holder.updateTimeText.text = "更新时间：" + AppUtils.reformatDate(item.updateTime)
        holder.vinText.text = "车架号：" + item.vin
        holder.orderIdText.text = "订单号：" + item.orderId
    }

    /**
     * 更新选中的positions，同步checkbox的状态
     */
    private fun updateSelection(checkbox: CheckBox, position: Int) {
        // The checkbox already holds its new state when this runs: Android toggles it before a
        // direct click's onClick, and a row click toggles it by hand; the contains check keeps
        // duplicates out.
        if (checkbox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            // Kotlin's remove here takes the value position, not an index, so the matching entry
            // is removed wherever it sits.
            selectedPositions.remove(position)
        }
        // Counts only: with 10 rows of which 3 are pending, the listener gets true once 7
        // positions are selected and false otherwise.
        selectionListener?.onChanged(selectedPositions.size == listData.size - pendingPositions.size) // 排除查询中、退款中的数量，如果数量相等说明选中全部了
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position.toLong()
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        // Every row uses the same swipe layout id whatever its position.
        return R.id.sl_message
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(var rootView: View, viewType: Int) : RecyclerView.ViewHolder(rootView) {
        var orderIdText: TextView = itemView.findViewById(R.id.tv_order)
        var updateTimeText: TextView = itemView.findViewById(R.id.datetime)
        var statusText: TextView = itemView.findViewById(R.id.status)
        var titleText: TextView = itemView.findViewById(R.id.series_name)
        var vinText: TextView = itemView.findViewById(com.caltevio.activity.R.id.vin)
        var swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        var deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_delete)
        var deleteText: TextView = itemView.findViewById(R.id.delete)
        var selectCheckBox: CheckBox = itemView.findViewById(R.id.cb_select)
        var failReasonText: TextView = itemView.findViewById(R.id.tv_fail_reason)
        var requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)
    }

    inner class DeleteClickListener(vh: ViewHolder) : View.OnClickListener {
        var viewHolder: ViewHolder = vh
        override fun onClick(view: View) {
            // Uses the holder's current adapter position at click time rather than the one it was
            // bound with, and does nothing while the holder has no position.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val messageInfo = listData[position]
            when (view.id) {
                // Only the delete and ll_delete ids trigger deletion, and nothing happens when no
                // deleteListener is set.
                R.id.delete, R.id.ll_delete -> if (deleteListener != null) {
                    deleteListener!!.onDeleteOrder(messageInfo.orderId)
                }
            }
        }
    }

    interface DeleteOrderListener {
        fun onDeleteOrder(orderId: String)
    }

    fun clearPendingPositions() {
        pendingPositions.clear()
    }

    /**
     * 记录查询中、退款中订单的position，这些订单不可选择
     */
    fun updatePendingPositions(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) {
        // Records indices of the given list, so it must be the list the adapter shows; existing
        // entries stay and repeats are skipped, e.g. statuses [1, 2, 3, -1] add indices 1 and 3.
        for (i in 0 until list.size) {
            if (list[i].status == 2 || list[i].status == 4 || list[i].status == -1) {
                if (!pendingPositions.contains(i)) {
                    pendingPositions.add(i)
                }
            }
        }
    }

    fun replaceListData(infoList: List<AccidentVehicleOrderListInfo.ListsInfo>) {
        // Replaces the contents in place; this method itself requests no redraw.
        listData.clear()
        listData.addAll(infoList)
    }
}
