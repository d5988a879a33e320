/*
 * Backs a RecyclerView list of order rows, each drawn from a CompQueryOrderListInfo through
 * MyOrderBasicAdapter's getDataCount, onBindItem and onCreateItemViewHolder hooks. onBindItem sets
 * texts, colors, swipe and checkbox state from each item's numeric status. It then wires row
 * clicks that either toggle multi-select, when the checkbox is visible, or dispatch by status to
 * payment, a requery dialog, a manual status refresh or the report page. Selection state is kept
 * as plain adapter positions in selectedPositions and unselectablePositions, shared by the bind
 * code, toggleSelection and the public setters. manualRefresh updates an item in place and calls
 * notifyItemChanged so the row is rebound, while deletions go out through OrderDeleteListener by
 * order id.
 */
package com.ralrevel.toc.module.compQuery

import com.ralrevel.toc.module.order.bindSwipeRow

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.extensions.NumberUtils

import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.show

import app.extensions.toast


import analytics.Track

import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.data.compQuery.CompQueryOrderListInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.RegistrationPhotoManager
import com.privetor.util.ToastUtils
import com.privetor.util.business.BusinessJumpHelper
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.helper.CarOrderStatusHelper
import com.ralrevel.toc.module.common_pay.CommonPayLauncher
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.ralrevel.toc.module.webview.SimpleWebViewActivity

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * listData is held by reference and changed in place by replaceListData, so the caller's list
 * changes with it.
 */
class CompQueryListAdapter(
    activity: Activity,
    private var listData: ArrayList<CompQueryOrderListInfo>
) : MyOrderBasicAdapter<CompQueryListAdapter.ViewHolder>() {

    private val activity: Activity = activity
    /**
     * Shared dialog that manualRefresh hands to CarOrderStatusHelper; payOrder and requeryOrder
     * create their own dialog on each call instead.
     */
    private val loadingDialog = LoadingDialog(activity)
    /**
     * Read only in onBindItem, so a change made through setSelectMode shows as rows are bound
     * again.
     */
    private var selectMode: Boolean = false
    /**
     * Copied into a row's SwipeLayout only for statuses -4, -2, 1 and 3; rows with any other
     * status keep swipe off.
     */
    private var swipeEnabled: Boolean = false
    private var selectionCallback: BooleanListener? = null
    private var deleteListener: OrderDeleteListener? = null
    /**
     * Adapter positions of checked rows, kept free of duplicates by toggleSelection and cleared
     * whenever setSelectMode runs.
     */
    val selectedPositions = ArrayList<Int>()
    /**
     * 记录不可选择的position，配合多选使用
     */
    val unselectablePositions = ArrayList<Int>()

    var editMode: Boolean = false

    init {
        loadingDialog.setMessage("")
    }

    override fun getDataCount(): Int {
        return listData.size
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list content shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Starts payment with the order's vin, id and price and directStart off; the dialog created
     * here is shown and dismissed through the launcher's onStart and onFinished callbacks.
     */
    private fun payOrder(order: CompQueryOrderListInfo) {
        Track().addParam("", "").logEvent("")
        val dialog = LoadingDialog(activity)
        CommonPayLauncher.startPayment(
            activity,
            directStart = false,
            vin = order.vin,
            businessType = "",
            orderID = order.orderId,
            price = order.price,
            carDetailMsg = null,
            brandId = null,
            seriesId = null,
            onStart = { dialog.showDialog() },
            onFinished = { dialog.dismissDialog() }
        )
    }

    /**
     * Opens SimpleWebViewActivity with the item's reportUrl as the "url" extra; reached from
     * status 3 row clicks and from a "3" result in manualRefresh.
     */
    private fun openReport(info: CompQueryOrderListInfo) {
        Track().addParam("", "").logEvent("")
        activity.startActivity<SimpleWebViewActivity>("url" to info.reportUrl)
    }

    /**
     * Shows or hides the reason text and reUploadLayout together, based on failedReason. It runs
     * after bindRequeryButton, so its choice for reUploadLayout is the one that stands for the
     * row.
     */
    private fun bindFailReason(info: CompQueryOrderListInfo, holder: ViewHolder) {
        val failedReason = info.failedReason
        if (failedReason.isNullOrEmpty()) {
            holder.failReasonText.hide()
            holder.reUploadLayout.hide()
        } else {
            holder.reUploadLayout.show()
            holder.failReasonText.show()
            holder.failReasonText.text = failedReason
        }
    }

    /**
     * Syncs selectedPositions with the box's current checked state, then reports whether every
     * selectable row is checked. Example: 5 rows, 2 of them unselectable, and 3 selected gives 3
     * == 5 - 2, so the callback gets true; unchecking one then gives false.
     */
    private fun toggleSelection(box: CheckBox, position: Int) {
        if (box.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        selectionCallback?.onChanged(selectedPositions.size == listData.size - unselectablePositions.size)
    }

    /**
     * Passes the order's vin, engine number, id and series name, plus the fixed "26" code, to
     * BusinessJumpHelper. A null type becomes an empty string, and a fresh dialog tracks the query
     * through the two callbacks.
     */
    private fun requeryOrder(info: CompQueryOrderListInfo, type: String?) {
        val dialog = LoadingDialog(activity)
        BusinessJumpHelper.queryAndJump(
            activity,
            info.vin,
            info.engineNo,
            info.orderId,
            info.seriesName,
            "26",
            type ?: "",
            { dialog.showDialog() },
            { dialog.dismissDialog() }
        )
    }

    /**
     * Single-button notice used both for status -2 row clicks and for a "-2" result from
     * manualRefresh.
     */
    private fun showRefundNotice() {
        DialogBuilder(activity)
            .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
            .setSureText("")
            .hideCancel()
            .create()
            .show()
    }

    /**
     * Asks CarOrderStatusHelper for this order's latest status and reacts to the returned string
     * code. The position is the bind-time position captured by the click listener.
     */
    private fun manualRefresh(info: CompQueryOrderListInfo, position: Int) {
        Track().addParam("", "").logEvent("支付订单手动刷新")

        CarOrderStatusHelper.queryOrderStatus(
            activity,
            loadingDialog,
            "26",
            info.orderId
        ) { statusCode: String?, reportUrl: String?, type: String? ->
            if (!AppUtils.isNotEmpty(statusCode)) {
                ToastUtils.showToastText(activity, "似乎已经断开网络连接")
                return@queryOrderStatus
            }
            // The item is updated in place so that the notifyItemChanged calls below rebind the
            // row with its new status; code "2" updates the status but does not rebind.
            info.status = NumberUtils.parseStatus(statusCode)
            when (statusCode) {
                "2" -> {
                    DialogBuilder(activity)
                        .setMessage("查询结果最快需要2分钟\n请耐心等待~")
                        .setMessageGravity(Gravity.CENTER)
                        .setSureText("")
                        .hideCancel()
                        .create()
                        .show()
                }
                "3" -> {
                    // The report URL is stored before the rebind and before openReport, so both
                    // see the fresh value.
                    info.reportUrl = reportUrl
                    notifyItemChanged(position)
                    ToastUtils.showToastText(activity, "订单报告已出")
                    openReport(info)
                }
                "-1" -> {
                    notifyItemChanged(position)
                    ToastUtils.showToastText(activity, "")
                }
                "-2" -> {
                    notifyItemChanged(position)
                    showRefundNotice()
                }
                else -> {
                    // 其它未定义状态
                }
            }
        }
    }

    /**
     * Binds the second requery control from requery_status. Only "5" shows it, and both the button
     * and the layout then open the photo options for this order.
     */
    private fun bindRequeryButton(holder: ViewHolder, info: CompQueryOrderListInfo) {
        val requeryStatus = info.requery_status
        // 清除点击
        holder.reUploadLayout.setOnClickListener(null)
        // Clicks are cleared first because holders are reused; without this, a row whose
        // requery_status is not "5" could keep another row's photo action.
        holder.reUploadLayout.isClickable = false

        // A null or empty status hides both controls and stops here. Any value other than "5"
        // leaves visibility as onBindItem already set it.
        if (requeryStatus.isNullOrEmpty()) {
            holder.reUploadLayout.visibility = View.GONE
            holder.requeryButton.visibility = View.GONE
            return
        }

        when (requeryStatus) {
            "5" -> {
                holder.requeryButton.visibility = View.VISIBLE
                holder.reUploadLayout.visibility = View.VISIBLE
                holder.requeryStatusText.visibility = View.GONE
                holder.requeryButton.text = ""
                holder.requeryButton.setThrottledClickListener {
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("26", info.orderId)
                }
                holder.reUploadLayout.setThrottledClickListener {
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("26", info.orderId)
                }
            }
        }
    }

    /**
     * Resets and rebinds every per-row view because holders are reused, then installs click
     * handlers that close over this position and item.
     */
    override fun onBindItem(holder: ViewHolder, position: Int) {
        bindSwipeRow(holder.itemView, position)

        // Skips positions outside listData; bindSwipeRow has already run for the row by this
        // point.
        if (position < 0 || position >= listData.size) {
            return
        }
        val item = listData[position]

        // 如果是选择模式，可以选中item
        if (selectMode) {
            holder.selectCheckBox.show()
            // The checked state is restored from selectedPositions so that a reused row shows no
            // stale check.
            holder.selectCheckBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.selectCheckBox.hide()
        }

        val deleteClickListener = DeleteClickListener(holder)
        // Swipe is reset to off for every row, and only statuses -4, -2, 1 and 3 turn it back on
        // from swipeEnabled.
        holder.swipeLayout.isSwipeEnabled = false
        val statusState = item.status
        // These three views start hidden; the status branch and the two helpers below show
        // whichever ones the row needs.
        holder.failReasonText.hide()
        holder.requeryButton.hide()
        holder.requeryStatusText.hide()

        // Each branch sets the status color and checkbox look. Statuses -1 and 2 get a
        // non-clickable checkbox with the circle_d background, and these are the same statuses
        // that collectUnselectablePositions marks.
        when (statusState) {
            -4 -> {
                holder.swipeLayout.isSwipeEnabled = swipeEnabled
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
            -1 -> {
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange))
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            -2 -> {
                holder.swipeLayout.isSwipeEnabled = swipeEnabled
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
            // Status 1 also shows the orange requeryStatusText, which starts payment.
            1 -> {
                holder.swipeLayout.isSwipeEnabled = swipeEnabled
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusText.show()
                holder.requeryStatusText.setText("")
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.setThrottledClickListener {
                    payOrder(item)
                }
            }
            // Status 2 shows the blue requeryStatusText, which triggers manualRefresh through
            // Anko's coroutine onClick rather than the throttled listener.
            2 -> {
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.blue3))
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
                holder.requeryStatusText.show()
                holder.requeryStatusText.setText("")
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                // 协程点击监听
                holder.requeryStatusText.onClick {
                    manualRefresh(item, position)
                }
            }
            3 -> {
                holder.swipeLayout.isSwipeEnabled = swipeEnabled
                holder.statusText.setText("")
                holder.seriesNameText.text = item.seriesName
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.blue3))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
        }
        // bindRequeryButton runs before bindFailReason, which may override reUploadLayout's
        // visibility.
        bindRequeryButton(holder, item)
        bindFailReason(item, holder)
        holder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(item.vin))

        holder.deleteText.setOnClickListener(deleteClickListener)

        // Direct checkbox taps ignore unselectable positions. Otherwise the box has already
        // toggled itself, so toggleSelection only reads its new state.
        holder.selectCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (unselectablePositions.contains(position)) {
                    return
                }
                toggleSelection(holder.selectCheckBox, position)
            }
        })

        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A visible checkbox (visibility 0 is View.VISIBLE) means select mode. The row
                // click then flips the box by hand and updates the selection instead of acting on
                // the order.
                val box = v.findViewById<CheckBox>(R.id.cb_select)
                if (box.getVisibility() == 0) {
                    if (unselectablePositions.contains(position)) {
                        return
                    }
                    box.setChecked(!box.isChecked())
                    toggleSelection(box, position)
                    return
                }
                // If the swipe row is open, the tap only closes it.
                if (holder.swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    holder.swipeLayout.close(true)
                    return
                }

                // statusState was read at bind time, so the dispatch uses the status the row was
                // drawn with.
                when (statusState) {
                    -4 -> {
                        // Status -4 asks for confirmation before requerying with type "26".
                        DialogBuilder(activity)
                            .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                            .setSureText("")
                            .setCancelText("")
                            .setSureListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    requeryOrder(item, "26")
                                }
                            })
                            .create()
                            .show()
                    }
                    -2 -> {
                        showRefundNotice()
                    }
                    -1 -> {
                        DialogBuilder(activity)
                            .setMessage("查询失败，退款将在一个工作日内完成")
                            .setSureText("")
                            .hideCancel()
                            .create()
                            .show()
                    }
                    1 -> {
                        payOrder(item)
                    }
                    2 -> {
                        manualRefresh(item, position)
                    }
                    3 -> {
                        openReport(item)
                    }
                    else -> {
                        Log.i("VinListAdapter", "")
                    }
                }
            }
        })

        // Expired rows replace the listener set above. They keep select-mode toggling but
        // otherwise only toast expired_tips instead of dispatching on status.
        if (item.isExpired) {
            holder.expiredIcon.show()
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val box = v.findViewById<CheckBox>(R.id.cb_select)
                    if (box.getVisibility() == 0) {
                        if (unselectablePositions.contains(position)) {
                            return
                        }
                        box.setChecked(!box.isChecked())
                        toggleSelection(box, position)
                        return
                    }
                    toast(activity, item.expired_tips)
                }
            })
            // The content is dimmed while the two requery controls are kept at full opacity.
            holder.contentLayout.setAlpha(0.6f)
            holder.requeryStatusText.alpha = 1.0f
            holder.requeryButton.alpha = 1.0f
        } else {
            holder.expiredIcon.hide()
            // Full opacity is restored here because a reused holder may have been dimmed by an
            // expired row.
            holder.contentLayout.setAlpha(1.0f)
        }

        // Date, vin and order id are set last, for every status.
        holder.datetimeText.text = "" + AppUtils.reformatDate(item.update_time)
        holder.vinText.text = "" + item.vin
        holder.orderIdText.text = "" + item.orderId
    }

    /**
     * Inflates item_comp_vin_history against the parent without attaching it, and passes viewType
     * through to ViewHolder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_comp_vin_history, parent, false),
            viewType
        )
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        // Every row uses the sl_message id, the same SwipeLayout that ViewHolder.swipeLayout
        // finds.
        return R.id.sl_message
    }

    fun clearUnselectablePositions() {
        unselectablePositions.clear()
    }

    /**
     * Entering select mode turns swipe off and leaving it turns swipe back on; selections are
     * cleared both ways. Nothing here rebinds rows, so the change shows as rows are bound again.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        setSwipeEnabled(!selectMode)
        selectedPositions.clear()
    }

    /**
     * Replaces the contents of the same list object without notifying and without touching the
     * position lists. Selections and unselectable indices therefore still refer to old positions
     * until they are cleared.
     */
    fun replaceListData(infoList: List<CompQueryOrderListInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    fun setDeleteListener(deleteOrder: OrderDeleteListener) {
        deleteListener = deleteOrder
    }

    fun setSelectionCallback(callback: BooleanListener) {
        selectionCallback = callback
    }

    /**
     * Marks indices of the given list whose status is 2 or -1, skipping duplicates. Indices are
     * only ever added, so entries from an earlier list remain until clearUnselectablePositions
     * runs. Example: statuses [3, 2, -1, 1] add indices 1 and 2.
     */
    fun collectUnselectablePositions(list: ArrayList<CompQueryOrderListInfo>) {
        var i = 0
        val size = list.size
        while (i < size) {
            if (list[i].status == 2 || list[i].status == -1) {
                if (!unselectablePositions.contains(i)) {
                    unselectablePositions.add(i)
                }
            }
            i++
        }
    }

    /**
     * Only stored here; rows pick it up on their next bind.
     */
    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    /**
     * Receives the order id of a row whose delete control was tapped.
     */
    interface OrderDeleteListener {
        fun onDelete(orderId: String)
    }

    /**
     * Looks up the item by the holder's adapterPosition at click time, not the bind position, and
     * does nothing while the holder has NO_POSITION.
     */
    inner class DeleteClickListener(holder: ViewHolder) : View.OnClickListener {
        var viewHolder: ViewHolder = holder

        override fun onClick(v: View) {
            if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return
            val item = listData[viewHolder.adapterPosition]
            when (v.getId()) {
                // Only the delete and ll_delete ids forward to deleteListener; if no listener is
                // set, the tap is dropped.
                R.id.delete, R.id.ll_delete -> {
                    deleteListener?.onDelete(item.orderId)
                }
                else -> {
                    // 其它情况不处理
                }
            }
        }
    }

    /**
     * Finds every child view once at creation so that onBindItem can reuse them across rebinds;
     * rootView is the inflated item view itself.
     */
    inner class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var rootView: View = itemView
        val orderIdText: TextView = itemView.findViewById(R.id.tv_order)
        val datetimeText: TextView = itemView.findViewById(R.id.datetime)
        val statusText: TextView = itemView.findViewById(R.id.status)
        val seriesNameText: TextView = itemView.findViewById(R.id.series_name)
        val vinText: TextView = itemView.findViewById(com.caltevio.activity.R.id.vin)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        val deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_delete)
        val deleteText: TextView = itemView.findViewById(R.id.delete)
        val selectCheckBox: CheckBox = itemView.findViewById(R.id.cb_select)
        val requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)
        val failReasonText: TextView = itemView.findViewById(R.id.tv_fail_reason)
        val requeryButton: TextView = itemView.findViewById(R.id.tv_requery_status_2)
        val reUploadLayout: RelativeLayout = itemView.findViewById(R.id.rl_reUpload)
        val expiredIcon: ImageView = itemView.findViewById(R.id.iv_expired)
        val contentLayout: RelativeLayout = itemView.findViewById(com.caltevio.activity.R.id.rl_content)
    }
}
