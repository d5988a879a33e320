/*
 * Binds accident-record orders into RecyclerView rows on top of MyOrderBasicAdapter, switching
 * each row between a normal mode with swipe-to-delete and an edit mode with check boxes.
 * onBindItem reads each order's numeric status and uses it to choose the label, colour, action
 * button, check-box look and what a tap on the row does. Expiry, photo re-upload state and failure
 * reason are applied after that status branch. selectedPositions and disabledPositions both hold
 * list indices, so they stay meaningful only while listData keeps its order. Status refreshes go
 * through CarOrderStatusHelper, which writes the new status into the bean, then notifyItemChanged
 * rebinds the row.
 */
package com.ralrevel.toc.module.accident

import com.ralrevel.toc.module.order.bindSwipeRow

import analytics.Track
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
import app.extensions.hide
import app.extensions.parseStatus
import app.extensions.setThrottledClickListener
import app.extensions.show
import app.extensions.toast
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.RegistrationPhotoManager
import com.privetor.util.ToastUtils
import com.privetor.util.business.BusinessJumpHelper
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.data.accident.AccidentOrderListBean
import com.ralrevel.toc.helper.CarOrderStatusHelper
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * The ArrayList passed in is kept by reference, so replaceListData clears and refills the caller's
 * own list too.
 */
class AccidentListAdapter(activity_: Activity, private var listData: ArrayList<AccidentOrderListBean>) : MyOrderBasicAdapter<AccidentListAdapter.ViewHolder>() {
    private val activity: Activity = activity_
    /**
     * Set through setOnDeleteListener; DeleteClickListener dereferences it with !!, so it has to
     * be set before any delete tap.
     */
    private var deleteListener: OnDeleteListener? = null
    /**
     * List indices of ticked rows; toggleSelection adds each index at most once, and setEditMode
     * empties the list.
     */
    val selectedPositions = ArrayList<Int>()
    /**
     * List indices whose check box ignores taps; computeDisabledPositions only ever adds to it and
     * clearDisabledPositions empties it.
     */
    val disabledPositions = ArrayList<Int>()
    /**
     * Copied into a row's SwipeLayout only for the closed, unpaid, refunded, refund-canceled and
     * report-ready statuses; every other status keeps swipe off.
     */
    private var swipeEnabled = false
    var selectAllEnabled: Boolean = false
    private var editMode: Boolean = false
    /**
     * Told after every toggle whether all enabled rows are now ticked.
     */
    private var selectionCallback: BooleanListener? = null
    /**
     * One dialog built up front with the activity and shared by every status refresh.
     */
    private val loadingDialog = LoadingDialog(activity).apply { setMessage("加载中") }

    /**
     * Every row uses the same SwipeLayout id, the same view that ViewHolder.swipeLayout looks up.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int = R.id.sl_message

    override fun getDataCount(): Int = listData.size

    /**
     * The id is just the row index, so an order gets a new id whenever rows before it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Resets the recycled holder's status-dependent views, applies the branch for the order's
     * status, then layers on expiry, upload state, failure reason and the text fields.
     */
    override fun onBindItem(viewHolder: ViewHolder, itemPosition: Int) {
        bindSwipeRow(viewHolder.itemView, itemPosition)
        // Out-of-range positions skip all binding, leaving whatever the recycled holder last
        // showed.
        if (itemPosition >= 0 && itemPosition < listData.size) {
            val item = listData[itemPosition]
            // The ticked state is restored from selectedPositions because a holder may last have
            // shown a different row.
            if (editMode) {
                viewHolder.checkBox.show()
                viewHolder.checkBox.isChecked = selectedPositions.contains(itemPosition)
            } else
                viewHolder.checkBox.hide()
            val callback = DeleteClickListener(viewHolder)
            val swipeLayout = viewHolder.swipeLayout
            // Swipe is turned off first because holders are recycled; only the deletable statuses
            // turn it back on from swipeEnabled. Without this, a holder rebound from a closed (-4)
            // row to a querying (2) row would keep its swipe.
            swipeLayout.isSwipeEnabled = false
            val status = item.status
            // The action button and failure text start hidden and are shown only by the branches
            // that need them.
            viewHolder.requeryStatusText.hide()
            viewHolder.failReasonText.hide()
            viewHolder.seriesNameText.text = item.series_name
            // A status that matches no branch leaves statusText holding whatever text the recycled
            // holder last had.
            when (status) {
                STATUS_CLOSED -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "交易关闭"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    // A clickable box with the delete_select background marks the row as
                    // selectable; the querying and refunding branches use circle_d and a
                    // non-clickable box instead.
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }
                STATUS_UNPAID -> {
                    viewHolder.statusText.text = "待支付"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                    viewHolder.requeryStatusText.show()
                    viewHolder.requeryStatusText.text = "去支付"
                    viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                    // Each bind sets a new click listener on the button, replacing the one from
                    // the holder's previous row.
                    viewHolder.requeryStatusText.onClick { startPayPage(item) }
                }
                STATUS_REFUNDED -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "已退款"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.requeryStatusText.show()
                    viewHolder.requeryStatusText.text = "查询维修"
                    viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                    viewHolder.requeryStatusText.onClick {
                        EventTracker.trackSimpleEvent("进入维修保养查询页", "来源", "出险记录订单列表")
                        // Passes purpose "3"; the closed-row dialog passes "6" to the same
                        // requeryOrder.
                        requeryOrder(item, "3")
                    }
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                    // updateFailReason later in this bind sets this same view again for every
                    // status, so its result is what finally shows.
                    val failReason = item.failed_reason
                    if (failReason.isNullOrEmpty()) viewHolder.failReasonText.hide()
                    else {
                        viewHolder.failReasonText.show()
                        viewHolder.failReasonText.text = failReason
                    }
                }
                STATUS_QUERYING -> {
                    viewHolder.statusText.text = "查询中"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                    // Querying rows can't be ticked; computeDisabledPositions also marks them
                    // disabled.
                    viewHolder.checkBox.isClickable = false
                    viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
                    viewHolder.requeryStatusText.show()
                    viewHolder.requeryStatusText.text = "刷新"
                    viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                    viewHolder.requeryStatusText.onClick {
                        // Does the same status query as tapping the row body.
                        requeryOrderStatus(item, itemPosition)
                    }
                }
                // Both refund codes, 3 and 5, get the same look and neither can be ticked.
                STATUS_REFUNDING, STATUS_REFUND_PENDING -> {
                    viewHolder.statusText.text = "退款中"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.checkBox.isClickable = false
                    viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
                }
                STATUS_REFUND_CANCELED -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "取消退款"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }
                STATUS_REPORT_READY -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "报告已出"
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }
            }
            viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            // A long press on the row passes the row's VIN to VinCopyListener.
            viewHolder.swipeLayout.setOnLongClickListener(VinCopyListener(item.vin))
            // DeleteClickListener reads adapterPosition at tap time rather than the itemPosition
            // captured here.
            viewHolder.deleteText.setOnClickListener(callback)

            //选择框
            viewHolder.checkBox.setOnClickListener {
                //已禁用(添加状态时)
                if (disabledPositions.contains(itemPosition)) return@setOnClickListener
                // A CheckBox flips its own checked state before the listener runs, so
                // toggleSelection sees the new value.
                toggleSelection(viewHolder.checkBox, itemPosition)
            }

            // In edit mode a tap toggles selection; otherwise it first closes an open swipe menu,
            // and only a tap on a closed row triggers the status action.
            viewHolder.convertView.setOnClickListener { itemView ->
                val check = itemView.findViewById<CheckBox>(R.id.cb_select)
                if (check.visibility == View.VISIBLE) {
                    //已禁用(添加状态时)
                    if (disabledPositions.contains(itemPosition)) return@setOnClickListener
                    // The tap lands on the row rather than on the box, so the box is flipped by
                    // hand before toggleSelection reads it.
                    check.isChecked = !check.isChecked
                    toggleSelection(check, itemPosition)
                    return@setOnClickListener
                }

                if (swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    swipeLayout.close(true)
                    return@setOnClickListener
                }

                // status was read at bind time; requeryOrderStatus calls notifyItemChanged for
                // most new states, so the rebound row branches on the updated value.
                when (status) {
                    STATUS_UNPAID -> startPayPage(item)
                    STATUS_CLOSED -> {
                        // Closed rows ask for confirmation before re-querying with purpose "6".
                        DialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setSureText("确定").setCancelText("取消")
                                .setSureListener(View.OnClickListener { requeryOrder(item, "6") })
                                .create().show()
                    }
                    STATUS_REPORT_READY -> AppUtils.openLink(item.report_url, activity, "碰撞记录", false)
                    STATUS_REFUNDED -> showRefundFailedDialog()
                    STATUS_REFUNDING, STATUS_REFUND_PENDING ->
                        DialogBuilder(activity).setMessage("查询失败,退款将在一个工作日内完成")
                                .setSureText("我知道了").hideCancel().create().show()
                    // Tapping a querying row refreshes its status directly.
                    STATUS_QUERYING -> requeryOrderStatus(item, itemPosition)
                    else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }

            // 支付重新上传资料
            viewHolder.reUploadLayout.setThrottledClickListener {
                // This layout opens the photo options only when requery_status equals
                // REQUERY_STATUS_UPLOAD, while requeryStatus2Text opens them without a check.
                // updateRequeryStatusView makes requeryStatus2Text visible only in that state.
                if (REQUERY_STATUS_UPLOAD == item.requery_status)
                    RegistrationPhotoManager.getInstance(activity).showPhotoOptions("6", item.order_id)
            }
            viewHolder.requeryStatus2Text.setThrottledClickListener { RegistrationPhotoManager.getInstance(activity).showPhotoOptions("6", item.order_id) }

            // 是否过期
            if (item.isExpired) {
                // Expired rows replace the tap listener set above. In edit mode a tap still
                // toggles selection; otherwise it only toasts expired_tips, so neither the status
                // actions nor the swipe-close run.
                viewHolder.expiredIcon.show()
                viewHolder.convertView.setOnClickListener { view ->
                    val checkView = view.findViewById<CheckBox>(R.id.cb_select)
                    if (checkView.visibility == View.VISIBLE) {
                        if (disabledPositions.contains(itemPosition)) return@setOnClickListener
                        checkView.isChecked = !checkView.isChecked
                        toggleSelection(checkView, itemPosition)
                        return@setOnClickListener
                    }
                    activity.toast(item.expired_tips)
                }
                // The content is dimmed to 0.6 while both buttons stay fully opaque; the
                // non-expired branch restores only the content alpha.
                viewHolder.contentLayout.alpha = 0.6f
                viewHolder.requeryStatusText.alpha = 1f
                viewHolder.requeryStatus2Text.alpha = 1f
            } else {
                viewHolder.expiredIcon.hide()
                viewHolder.contentLayout.alpha = 1f
            }
            // Runs after the status branch, so an upload-pending requery_status hides the status
            // action button again.
            updateRequeryStatusView(viewHolder, item)
            // Runs last and also sets reUploadLayout, overriding updateRequeryStatusView. With
            // requery_status "5" and an empty failed_reason, the layout is first shown and then
            // hidden here.
            updateFailReason(item, viewHolder)

            // update_time goes through AppUtils.reformatDate before being prefixed.
            viewHolder.datetimeText.text = "更新时间：" + AppUtils.reformatDate(item.update_time)
            viewHolder.vinText.text = "车架号：" + item.vin
            viewHolder.orderIdText.text = "订单号：" + item.order_id
        }
    }

    /**
     * Logs the entry event, then opens CommonPayActivity with the order id, price and VIN as
     * extras. The "6" type is the same code the status-query and re-query helpers receive.
     */
    private fun startPayPage(bean: AccidentOrderListBean) {
        EventTracker.trackSimpleEvent("进入出险记录支付页", "来源", "出险记录订单页")
        activity.startActivity<CommonPayActivity>(
                "orderId" to bean.order_id,
                "price" to bean.price,
                "vin" to bean.vin,
                "type" to "6"
        )
    }

    /**
     * A non-empty failed_reason shows both the reason and the re-upload layout; a null or empty
     * one hides both.
     */
    private fun updateFailReason(item: AccidentOrderListBean, viewHolder: ViewHolder) {
        val failReason = item.failed_reason
        if (failReason.isNullOrEmpty()) {
            viewHolder.failReasonText.hide()
            viewHolder.reUploadLayout.hide()
        } else {
            viewHolder.reUploadLayout.show()
            viewHolder.failReasonText.show()
            viewHolder.failReasonText.text = failReason
        }
    }

    /**
     * 按资料审核状态控制重新上传控件的显示
     * @param viewHolder
     * @param item
     */
    private fun updateRequeryStatusView(viewHolder: ViewHolder, item: AccidentOrderListBean) {
        val requeryStatus = item.requery_status
        // With no requery_status, both upload views are hidden and requeryStatusText keeps the
        // visibility the status branch gave it.
        if (requeryStatus.isNullOrEmpty()) {
            viewHolder.reUploadLayout.visibility = View.GONE
            viewHolder.requeryStatus2Text.visibility = View.GONE
            return
        }
        when (requeryStatus) {
            // In the upload state, the second button and the re-upload layout replace the status
            // action button.
            REQUERY_STATUS_UPLOAD -> {
                viewHolder.requeryStatus2Text.visibility = View.VISIBLE
                viewHolder.reUploadLayout.visibility = View.VISIBLE
                viewHolder.requeryStatusText.visibility = View.GONE
                viewHolder.requeryStatus2Text.text = "上传图片"
            }
            else -> {
                viewHolder.reUploadLayout.visibility = View.GONE
                viewHolder.requeryStatus2Text.visibility = View.GONE
            }
        }
    }

    /**
     * Entering edit mode turns swipe off, leaving it turns swipe back on, and either way the
     * selection is dropped. Nothing here notifies the adapter, so rows change only once they are
     * rebound.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        setSwipeEnabled(!editMode)
        selectedPositions.clear()
    }

    fun setSelectionCallback(callback: BooleanListener) {
        this.selectionCallback = callback
    }

    /**
     * The callback compares counts, not indices. With 10 rows and 2 disabled, ticking the eighth
     * row reports true, and unticking any row then reports false.
     */
    private fun toggleSelection(checkBox: CheckBox, position: Int) {
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        selectionCallback?.onChanged(selectedPositions.size == listData.size - disabledPositions.size)
    }

    fun setOnDeleteListener(deleteOrder: OnDeleteListener) {
        deleteListener = deleteOrder
    }

    /**
     * Takes effect only for rows bound after the call.
     */
    fun setSwipeEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated against the parent for layout params, but not attached, because RecyclerView
        // attaches it itself.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.listview_item_accident_history, parent, false)
        return ViewHolder(inflate, viewType)
    }

    /**
     * Doesn't notify the adapter or reset selectedPositions and disabledPositions, which still
     * refer to the old indices.
     */
    fun replaceListData(infoList: List<AccidentOrderListBean>) {
        listData.clear()
        listData.addAll(infoList)
    }

    /**
     * Indices come from the list argument. For statuses [1, 2, 3, 4] it adds 1 and 2, and the
     * contains check stops repeat calls from adding duplicates.
     */
    fun computeDisabledPositions(list: ArrayList<AccidentOrderListBean>) {
        val size = list.size
        for (i in 0 until size) {
            val registrationListBean = list[i]
            if ((registrationListBean.status == STATUS_QUERYING ||
                            registrationListBean.status == STATUS_REFUNDING ||
                            registrationListBean.status == STATUS_REFUND_PENDING) &&
                    !disabledPositions.contains(i)
            ) {
                //查询中或退款中的订单不可勾选
                disabledPositions.add(i)
            }
        }
    }

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    private fun showRefundFailedDialog() {
        DialogBuilder(activity)
                .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setSureText("我知道了").hideCancel().create().show()
    }

    /**
     * Logs the refresh event, then queries through CarOrderStatusHelper with the shared
     * loadingDialog, reacting to the returned status string, report URL and message.
     */
    private fun requeryOrderStatus(item: AccidentOrderListBean, itemPosition: Int) {
        Track().addParam("来源", "碰撞记录").logEvent("支付订单手动刷新")
        CarOrderStatusHelper.queryOrderStatus(activity, loadingDialog, "6", item.order_id) { status, url, message ->
            if (!AppUtils.isNotEmpty(status)) {
                //代表用户无网络
                ToastUtils.showToastText(activity, "似乎已经断开网络连接")
                return@queryOrderStatus
            }
            // The bean is updated in place, so the notifyItemChanged calls below rebind the row
            // with the new status.
            item.status = status.parseStatus()
            when (item.status) {
                // If the order is still querying, only the wait dialog is shown and the row is not
                // rebound.
                STATUS_QUERYING -> DialogBuilder(activity).setMessage("查询结果最快需要2分钟\n请耐心等待~").setMessageGravity(Gravity.CENTER)
                        .setSureText("我知道了").hideCancel().create().show()
                STATUS_REPORT_READY -> {
                    // The report-ready state assumes the helper returns a URL, because of the !!;
                    // the row is rebound before the report opens.
                    item.report_url = url!!
                    notifyItemChanged(itemPosition)
                    ToastUtils.showToastText(activity, "订单报告已出")
                    AppUtils.openLink(url, activity, "碰撞记录", false)
                }
                STATUS_REFUNDED -> {
                    notifyItemChanged(itemPosition)
                    showRefundFailedDialog()
                }
                STATUS_REFUND_PENDING,
                STATUS_REFUNDING -> {
                    notifyItemChanged(itemPosition)
                    ToastUtils.showToastText(activity, "订单查询失败")
                }
            }
        }
    }

    /**
     * Each call makes its own LoadingDialog, which BusinessJumpHelper shows and dismisses through
     * the two lambdas.
     */
    private fun requeryOrder(item: AccidentOrderListBean, purpose: String) {
        val dialog = LoadingDialog(activity)
        BusinessJumpHelper.queryAndJump(activity,
                item.vin, item.engine_no, item.order_id, item.series_name,
                "6", purpose,
                { dialog.showDialog() },
                { dialog.dismissDialog() })
    }

    interface OnDeleteListener {
        fun onDelete(orderID: String)
    }

    /**
     * Bound to a holder rather than a position, so the order is looked up when the tap happens.
     */
    inner class DeleteClickListener(vh_: ViewHolder) : View.OnClickListener {
        var viewHolder: ViewHolder = vh_

        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            // NO_POSITION means the holder is no longer tied to a row, for example while it is
            // being removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) return
            val item = listData[position]
            when (v.id) {
                // Only the delete text is given this listener in onBindItem; the ll_delete id is
                // also accepted here.
                R.id.delete, R.id.ll_delete -> {
                    deleteListener!!.onDelete(item.order_id)
                }
            }
        }
    }

    /**
     * Looks up each row's views once per holder; onBindItem reassigns their content, listeners and
     * visibility on every bind.
     */
    inner class ViewHolder(val convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        //订单号
        val orderIdText: TextView = itemView.findViewById(R.id.tv_order)
        //更新时间
        val datetimeText: TextView = itemView.findViewById(R.id.datetime)
        //状态
        val statusText: TextView = itemView.findViewById(R.id.status)
        //车系名称
        val seriesNameText: TextView = itemView.findViewById(R.id.series_name)
        //车架号
        val vinText: TextView = itemView.findViewById(com.caltevio.activity.R.id.vin)
        //向左滑出菜单
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        //删除按钮
        val deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_delete)
        val deleteText: TextView = itemView.findViewById(R.id.delete)
        //操作按钮
        val requeryStatusText = itemView.findViewById<TextView>(R.id.tv_requery_status)
        //勾选框
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_select)
        //失败原因
        val failReasonText = itemView.findViewById<TextView>(R.id.tv_fail_reason)
        //上传图片
        val requeryStatus2Text = itemView.findViewById<TextView>(R.id.tv_requery_status_2)
        //重新上传
        val reUploadLayout = itemView.findViewById<RelativeLayout>(R.id.rl_reUpload)
        //已过期
        val expiredIcon: ImageView = itemView.findViewById(R.id.iv_expired)
        //订单内容
        val contentLayout = itemView.findViewById<RelativeLayout>(com.caltevio.activity.R.id.rl_content)
    }

    /**
     * Order status codes compared with AccidentOrderListBean.status, plus the re-upload value
     * compared with requery_status as a string.
     */
    companion object {
        const val STATUS_CLOSED = -4
        const val STATUS_UNPAID = 1
        const val STATUS_QUERYING = 2
        const val STATUS_REPORT_READY = 4
        const val STATUS_REFUNDING = 3

        /**
         * 退款处理中
         */
        const val STATUS_REFUND_PENDING = 5
        /**
         * 已退款
         */
        const val STATUS_REFUNDED = 6
        /**
         * 退款取消
         */
        const val STATUS_REFUND_CANCELED = 7

        /// 资料审核状态 ///
        const val REQUERY_STATUS_UPLOAD = "5"
    }
}
