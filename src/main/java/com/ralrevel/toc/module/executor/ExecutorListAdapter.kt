package com.ralrevel.toc.module.executor

import com.ralrevel.toc.module.order.bindSwipeRow

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getString

import app.extensions.hide

import app.extensions.show

import com.ralrevel.basic_utils.parseInt

import analytics.Track
import app.net.HttpClient

import app.network.ApiClient.defaultParams
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.BaseModel
import com.privetor.data.executor.ExecutorOrderListInfo.ListsInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.ToastUtils
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Takes the host Activity for dialogs, toasts and starting screens; init stores the passed list
 * itself as the backing list, so the caller's ArrayList and this adapter share one object.
 */
class ExecutorListAdapter(activity_: Activity, listData: ArrayList<ListsInfo>) :
    RecyclerSwipeAdapter<ExecutorListAdapter.ViewHolder>() {
    private val activity: Activity = activity_
    /**
     * Starts empty but is replaced in init by the constructor's list; replaceListData mutates it
     * in place and does not notify.
     */
    private var listData: ArrayList<ListsInfo> = ArrayList()
    /**
     * When true, bound rows show their checkbox and a row tap toggles it instead of running the
     * order action.
     */
    private var isSelectMode = false
    /**
     * Told on every selection change whether the number of selected rows equals the list size
     * minus the disabled rows.
     */
    private var checkListener: BooleanListener? = null
    /**
     * Applied only to rows with status 1, 3, 5, -2 or -4; rows with any other status always bind
     * with swipe off. It takes effect on the next bind.
     */
    private var swipeEnabled = false

    /**
     * Must be set before a delete tap, because ItemClickListener calls it through !!.
     */
    private var deleteOrderListener: DeleteOrderListener? = null

    /**
     * Only stored by setDeletable and returned by isDeletable; nothing else in the adapter reads
     * it.
     */
    private var deletable = false

    /**
     * The adapter only reports the order id; removing the item from listData is left to the
     * implementer.
     */
    interface DeleteOrderListener {
        fun onDelete(orderId: String)
    }

    //添加加载的弹框
    private val loadingDialog: LoadingDialog

    /**
     * getItemViewType returns ITEM_VIEW_TYPE for every position, so all rows share one view type.
     */
    companion object {
        private const val ITEM_VIEW_TYPE = 0
        private const val DEFAULT_VIEW_TYPE = 0
    }

    /**
     * Sends the order id plus defaultParams to dishonest/order_detail and, on a successful reply
     * with non-empty data, opens ExecutorActivity with that data's name and id_no. Both callbacks
     * dismiss the loading dialog first, so it is closed whatever the outcome.
     */
    private fun queryOrderDetail(orderId: String) {
        loadingDialog.showDialog()

        HttpClient.fromObject(this)
            .addParam("order_id", orderId)
            .addParams(defaultParams())
            .url("dishonest/order_detail")
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    loadingDialog.dismissDialog()
                    ToastUtils.showToastText(activity, s)
                }

                override fun onSuccess(s: JsonObject?) {
                    loadingDialog.dismissDialog()

                    // A null body is reported as a lost connection rather than as a server
                    // message.
                    if (s == null) {
                        ToastUtils.showToastText(activity, "似乎已经断开网络连接")
                        return
                    }

                    // BaseModel parses the raw JSON text; its data is a string, read below with
                    // the getString extension.
                    val baseModel = BaseModel(s.toString())
                    val data = baseModel.data
                    // The status flag and a non-empty data payload are both required; otherwise
                    // the server's msg is shown.
                    if (baseModel.status && !data.isNullOrEmpty()) {
                        val name = data.getString("name")
                        val idNo = data.getString("id_no")

                        activity.startActivity<ExecutorActivity>(
                                "name" to name,
                                "id_no" to idNo
                        )
                    } else {
                        ToastUtils.showToastText(activity, baseModel.msg)
                    }
                }
            })
    }

    /**
     * Hands off to the shared pay screen with the item's own id and price; the type value is
     * passed unchanged.
     */
    private fun payOrder(data: ListsInfo) {
        activity.startActivity<CommonPayActivity>(
                "orderId" to data.orderId,
                "price" to data.price,
                "type" to "22"
        )
    }

    /**
     * onBindViewHolder hides this view on every bind, so only rows whose branch calls this method
     * can show a reason.
     */
    private fun showFailReason(data: ListsInfo, holder: ViewHolder) {
        if (data.failedReason.isNullOrEmpty()) {
            holder.failReasonText.hide()
        } else {
            holder.failReasonText.show()
            holder.failReasonText.text = data.failedReason
        }
    }

    /**
     * Applies a dishonest/order_status reply to one row: it writes status into the ListsInfo,
     * re-binds the row with notifyItemChanged, then shows the matching toast or dialog. Example:
     * "3" stores report_url, re-binds the row as 报告已出 and opens the report, while "5" also stores
     * failed_reason so the re-bound row displays it. A value with no branch updates the item
     * without a notify, so the row keeps its old look until it is next bound.
     */
    private fun handleStatusResult(data: String, listInfo: ListsInfo, position: Int) {
        val status = data.getString("status")
        // An empty or missing status leaves the item untouched and is reported as a connection
        // problem.
        if (!AppUtils.isNotEmpty(status)) {
            ToastUtils.showToastText(activity, "似乎已经断开网络连接")
            return
        }
        val reportUrl = data.getString("report_url")
        // parseInt turns the string status into the Int codes that onBindViewHolder switches on.
        // The when below still compares the original strings.
        listInfo.status = status.parseInt()

        when(status) {
            "-2" -> {
                // Re-binding with status -2 shows 已退款 and lets the row swipe when swipeEnabled is
                // set.
                notifyItemChanged(position)
                showRefundFailedDialog()
            }
            "5" -> {
                //订单过期
                listInfo.failedReason = data.getString("failed_reason")
                notifyItemChanged(position)
                // Confirming re-runs queryOrderDetail for the same order.
                showRequeryDialog("该订单查询结果已过期，重新查询即可查看最新数据。是否需要再次查询？", listInfo.orderId, "重新查询")
            }

            "-1", "4" -> {
                notifyItemChanged(position)
                ToastUtils.showToastText(activity, "订单查询失败")
            }

            "3" -> {
                // Stored so that a later tap on this row, now at status 3, opens the same URL
                // through listInfo.reportUrl.
                listInfo.reportUrl = reportUrl
                notifyItemChanged(position)
                ToastUtils.showToastText(activity, "订单报告已出")
                AppUtils.openLink(
                        reportUrl,
                        activity,
                        "失信被执行人查询",
                        false
                )
            }

            "2" -> {
                // The row is not re-bound here; only a notice is shown, and the row's 刷新 button
                // stays available.
                DialogBuilder(activity)
                        .setMessage("查询结果最快需要2分钟\n请耐心等待~")
                        .setMessageGravity(Gravity.CENTER)
                        .setSureText("我知道了")
                        .hideCancel()
                        .create()
                        .show()
            }
        }
    }

    /**
     * Runs after the checkbox state has already changed and mirrors it into selectedPositions; the
     * contains check keeps a position from being added twice.
     */
    private fun onCheckChanged(cb: CheckBox, position: Int) {
        if (cb.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        // 判断是否全选
        checkListener?.onChanged(selectedPositions.size == this.listData.size - this.disabledPositions.size)
    }

    /**
     * Info-only dialog with its cancel button hidden; used both for a -2 refresh reply and for a
     * tap on a -2 row.
     */
    private fun showRefundFailedDialog() {
        DialogBuilder(activity)
                .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setSureText("我知道了")
                .hideCancel()
                .create()
                .show()
    }

    /**
     * Unlike the info dialogs, this one keeps its cancel button; only the sure button triggers
     * queryOrderDetail.
     */
    private fun showRequeryDialog(msg: String, orderId: String, sureText: String = "确定") {
        DialogBuilder(activity).setMessage(msg)
                .setSureText(sureText)
                .setSureListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        queryOrderDetail(orderId)
                    }
                })
                .create()
                .show()
    }

    /**
     * Logs an analytics event, then asks dishonest/order_status for the current state and hands
     * non-empty data to handleStatusResult with the same item and position. The dialog text is set
     * to 刷新中 and not set back, so later queryOrderDetail calls show the same text.
     */
    private fun refreshStatus(listInfo: ListsInfo, position: Int) {
        Track()
                .addParam("来源", "失信被执行人")
                .logEvent("支付订单手动刷新")

        loadingDialog.setMessage("刷新中")
        loadingDialog.showDialog()

        HttpClient.fromObject(this)
                .addParam("order_id", listInfo.orderId)
                .addParams(defaultParams())
                .url("dishonest/order_status")
                .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        loadingDialog.dismissDialog()

                        ToastUtils.showToastText(activity, s)
                    }

                    override fun onSuccess(s: JsonObject?) {
                        loadingDialog.dismissDialog()

                        if (s == null) {
                            ToastUtils.showToastText(activity, "似乎已经断开网络连接")
                            return
                        }

                        val baseModel = BaseModel(s.toString())
                        val data = baseModel.data
                        if (baseModel.status && !data.isNullOrEmpty()) {
                            handleStatusResult(data, listInfo, position)
                        } else {
                            ToastUtils.showToastText(activity, baseModel.msg)
                        }
                    }
                })
    }

    /**
     * Every row's swipe container has the id sl_message, the same view ViewHolder.swipeLayout
     * holds.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    /**
     * Rows are recycled, so each bind first hides the action button and fail reason and turns
     * swipe off; each status branch then sets the label, name, colour and checkbox state for that
     * status.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Runs before the bounds check, so it is called even for a position outside listData.
        bindSwipeRow(viewHolder.itemView, position)
        // For a position outside listData, the recycled view is left as it was.
        if (position < 0 || position >= listData.size) {
            return
        }

        val listInfo: ListsInfo = listData[position]

        if (isSelectMode) {
            viewHolder.checkBox.show()
            // The checked state comes from selectedPositions rather than the view, because a
            // recycled checkbox keeps the previous row's tick.
            viewHolder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            viewHolder.checkBox.hide()
        }

        // Attached only to deleteView; it reads adapterPosition at click time instead of the
        // position bound here.
        val listener = ItemClickListener(viewHolder)
        // Off by default; only the branches whose rows may be deleted turn swipe back on through
        // swipeEnabled.
        viewHolder.swipeLayout.setSwipeEnabled(false)

        val status = listInfo.status

        viewHolder.requeryStatusText.hide()
        viewHolder.failReasonText.hide()
        // Status 2, 4 and -1 rows get a non-clickable checkbox with the circle_d background; these
        // are the statuses collectDisabledPositions marks as disabled.
        when (status) {
            1 -> { // 等待支付
                viewHolder.statusText.text = "待支付"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)

                viewHolder.requeryStatusText.show()
                viewHolder.requeryStatusText.text = "去支付"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                // Each bind sets a new handler on this button that captures this row's listInfo.
                viewHolder.requeryStatusText.onClick {
                    // 去支付
                    payOrder(listInfo)
                }
            }

            2 -> { //查询中
                viewHolder.statusText.text = "查询中"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                viewHolder.checkBox.isClickable = false
                viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)

                viewHolder.requeryStatusText.show()
                viewHolder.requeryStatusText.text = "刷新"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)

                // Captures the position from this bind; handleStatusResult later notifies that
                // same position.
                viewHolder.requeryStatusText.onClick {
                    // 刷新
                    refreshStatus(listInfo, position)
                }
            }

            4-> {//退款中
                viewHolder.statusText.text = "退款中"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = false
                viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            // Shown with the 报告已出 label and the fail reason, like status 3, but a tap offers a
            // re-query instead of opening the report.
            5-> {//报告过期
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.text = "报告已出"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                showFailReason(listInfo, viewHolder)
            }

            3 -> { //报告已出
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.text = "报告已出"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                showFailReason(listInfo, viewHolder)
            }

            -1 -> { //退款
                // Displayed the same way as status 4.
                viewHolder.statusText.text = "退款中"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = false
                viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            -2 -> {
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.text = "已退款"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                showFailReason(listInfo, viewHolder)
            }

            -4 -> {
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.text = "交易关闭"
                viewHolder.seriesNameText.text = listInfo.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
        }

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        viewHolder.deleteView.setOnClickListener(listener)

        // checkbox 被单独点击后：判断checkbox是否可点击，可点击则 更新被点击position、重新设置主页面全选/取消全选按钮状态
        viewHolder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Positions in disabledPositions never enter selectedPositions.
                if (disabledPositions.contains(position)) {
                    return
                }
                onCheckChanged(viewHolder.checkBox, position)
            }
        })

        // item container 被点击后：
        // 1. 如果是编辑状态：判断checkbox是否可点击，可点击则切换其选中状态，并更新被点击position、重新设置主页面全选/取消全选按钮状态
        // 2. 否则：侧滑菜单已展开则关闭，不然按订单状态处理
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The checkbox's visibility, set from isSelectMode at bind time, tells select mode
                // apart from normal mode.
                val cbSelect = v.findViewById<CheckBox>(R.id.cb_select)
                if (cbSelect.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return
                    }
                    // A row tap toggles the box itself, then goes through the same onCheckChanged
                    // as a direct checkbox click.
                    cbSelect.isChecked = !cbSelect.isChecked
                    onCheckChanged(cbSelect, position)
                } else {
                    // A tap on a row whose swipe menu is open only closes the menu.
                    if (viewHolder.swipeLayout.openStatus === SwipeLayout.Status.Open) {
                        viewHolder.swipeLayout.close(true)
                        return
                    }

                    // status is the value captured at bind time; the handler only sees a new
                    // status after the row is bound again.
                    when (status) {
                        5 -> {
                            //订单过期
                            showRequeryDialog("该订单查询结果已过期，重新查询即可查看最新数据。是否需要再次查询？", listInfo.orderId, "重新查询")
                        }

                        -4 -> {
                            //交易关闭
                            showRequeryDialog("因长时间未付款，交易已关闭，是否更新信息并重新查询？", listInfo.orderId)
                        }

                        -2 -> {
                            showRefundFailedDialog()
                        }

                        -1, 4 -> {
                            // Status -1 and 4 rows only get a notice.
                            DialogBuilder(activity)
                                    .setMessage("查询失败,退款将在一个工作日内完成")
                                    .setSureText("我知道了")
                                    .hideCancel()
                                    .create()
                                    .show()
                        }

                        1 -> {
                            // 待支付
                            payOrder(listInfo)
                        }

                        2 -> {
                            // 刷新
                            refreshStatus(listInfo, position)
                        }

                        3 -> { //报告已出
                            // Uses the reportUrl stored on the item, which handleStatusResult sets
                            // for a status 3 reply.
                            AppUtils.openLink(
                                    listInfo.reportUrl,
                                    activity,
                                    "失信被执行人查询",
                                    false
                            )
                        }

                        else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                    }
                }
            }
        })

        // Set for every status, outside the when.
        viewHolder.dateTimeText.text = "时    间：" + AppUtils.reformatDate(listInfo.updateTime)
        viewHolder.vinText.text = "身份证号：" + listInfo.idNo
        viewHolder.orderIdText.text = "订单号：" + listInfo.orderId
    }

    /**
     * Both lists hold adapter positions, not order ids, so they go stale when listData changes
     * order or content; setSelectMode clears the selection but not disabledPositions.
     */
    private val selectedPositions = ArrayList<Int>()
    private val disabledPositions = ArrayList<Int>()

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    /**
     * Returns the live list, so the caller sees later changes and any edits it makes affect the
     * adapter.
     */
    fun getSelectedPositions(): ArrayList<Int> {
        return selectedPositions
    }

    fun getDisabledPositions(): ArrayList<Int> {
        return disabledPositions
    }

    fun isDeletable(): Boolean {
        return deletable
    }

    /**
     * viewType is only passed on; every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        view = LayoutInflater.from(activity).inflate(R.layout.listview_item_accident_history, parent, false)
        return ViewHolder(view, viewType)
    }

    /**
     * Turning select mode on disables swipe and turning it off enables it again, and both clear
     * the selection. Neither does a notify, so checkboxes and swipe change only once rows are
     * re-bound.
     */
    fun setSelectMode(selectMode: Boolean) {
        isSelectMode = selectMode
        setItemSwipeEnabled(!selectMode)
        selectedPositions.clear()
    }

    /**
     * Refilled in place, which also changes the list the adapter was built with; no notify is
     * issued here.
     */
    fun replaceListData(infoList: List<ListsInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    fun setDeleteOrderListener(deleteOrder: DeleteOrderListener) {
        deleteOrderListener = deleteOrder
    }

    fun setDeletable(deletable: Boolean) {
        this.deletable = deletable
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_VIEW_TYPE
    }

    fun setCheckListener(callback: BooleanListener) {
        checkListener = callback
    }

    /**
     * Adds the positions whose status is 2, 4 or -1 and never removes any, so
     * clearDisabledPositions should come first when the list changes. Example: statuses [1, 2, 3,
     * -1] add positions 1 and 3.
     */
    fun collectDisabledPositions(list: ArrayList<ListsInfo>) {
        for (i in list.indices) {
            if (list[i].status == 2 || list[i].status == 4 || list[i].status == -1) {
                if (!disabledPositions.contains(i)) {
                    disabledPositions.add(i)
                }
            }
        }
    }

    fun setItemSwipeEnabled(enable: Boolean) {
        swipeEnabled = enable
    }

    /**
     * Ids equal positions, so an item's id changes when rows move.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up every child view once when the holder is created; the ids must exist in the layout
     * inflated in onCreateViewHolder.
     */
    inner class ViewHolder(val convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        var orderIdText: TextView = itemView.findViewById(R.id.tv_order)
        var dateTimeText: TextView = itemView.findViewById(R.id.datetime)
        var statusText: TextView = itemView.findViewById(R.id.status)
        var seriesNameText: TextView = itemView.findViewById(R.id.series_name)
        var vinText: TextView = itemView.findViewById(com.caltevio.activity.R.id.vin)
        var swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        var llDelete: LinearLayout = itemView.findViewById(R.id.ll_delete)
        var deleteView: TextView = itemView.findViewById(R.id.delete)
        val requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)
        var checkBox: CheckBox = itemView.findViewById(R.id.cb_select)

        var failReasonText: TextView = itemView.findViewById(R.id.tv_fail_reason)
    }

    /**
     * Resolves the row at click time through adapterPosition, so it follows inserts and removals;
     * NO_POSITION is ignored.
     */
    inner class ItemClickListener(vh_: ViewHolder) : View.OnClickListener {
        var viewHolder: ViewHolder = vh_

        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val listInfo = listData[position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> {
                    deleteOrderListener!!.onDelete(listInfo.orderId)
                }
            }
        }
    }

    /**
     * Runs after the property initialisers above it, so the empty ArrayList is created first and
     * then replaced by the constructor's list.
     */
    init {
        loadingDialog = LoadingDialog(activity)
        loadingDialog.setMessage("加载中")
        this.listData = listData
    }
}
