/*
 * Shows a RecyclerView list of mortgage-check orders, with swipe-to-delete rows and an optional
 * multi-select mode. onBindViewHolder maps each item's status to several things: its label, colour
 * and checkbox style, whether the row can swipe, and what a row tap does (payment screen, report
 * web view, an info dialog or a re-query screen). Selection state lives in selectedPositions and
 * disabledPositions. updateSelection uses both to tell selectionCallback whether every selectable
 * row is checked. Delete taps go through ItemClickListener, which passes the tapped item's orderId
 * to deleteListener.
 */
package com.ralrevel.toc.module.mortgage

import com.ralrevel.toc.module.order.bindSwipeRow

import analytics.Track
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide
import app.extensions.isNotEmptyText
import app.extensions.show
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo.ListsInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import org.jetbrains.anko.startActivity

class MortgageListAdapter(
    private val activity: Activity,
    private var listData: ArrayList<ListsInfo>
) : RecyclerSwipeAdapter<MortgageListAdapter.ViewHolder>() {

    /**
     * When true, every bound row shows its checkbox, and a row tap toggles selection instead of
     * running the status action.
     */
    private var selectMode = false
    /**
     * Read only while binding, and only by the -4, 1, 3 and -2 status branches, so a change
     * reaches a row the next time it is bound.
     */
    private var swipeAllowed = false
    var selectionAllowed = false
    var deleteListener: OnDeleteListener? = null
    /**
     * Holds adapter positions, not order ids; updateSelection keeps each position in the list at
     * most once.
     */
    val selectedPositions = arrayListOf<Int>()
    var selectionCallback: BooleanListener? = null
    /**
     * Positions whose checkbox and row taps are ignored in select mode. collectDisabledPositions
     * fills it, and only clearDisabledPositions empties it.
     */
    val disabledPositions = arrayListOf<Int>()
    private val loadingDialog = LoadingDialog(activity).apply {
        setMessage("加载中")
    }

    fun setSwipeAllowed(allowed: Boolean) {
        swipeAllowed = allowed
    }

    /**
     * The same id is returned for every position, so the swipe base adapter finds the row's
     * SwipeLayout by R.id.sl_message in each row.
     */
    override fun getSwipeLayoutResourceId(i: Int): Int {
        return R.id.sl_message
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Select mode and swiping exclude each other, and any switch drops the earlier selection.
     * Checkbox visibility changes only as rows are rebound in onBindViewHolder.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        setSwipeAllowed(!selectMode)
        selectedPositions.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_DEFAULT
    }

    /**
     * Replaces the contents of the same ArrayList the adapter was built with. This method does not
     * notify the adapter, so that call is up to the caller.
     */
    fun updateList(newItems: List<ListsInfo>) {
        listData.clear()
        listData.addAll(newItems)
    }

    /**
     * Adds the index of every item with status 2, 4 or -1, the statuses whose checkbox is set
     * unclickable while binding. Calls add to the list and skip duplicates. Example: statuses [3,
     * 2, -1] add 1 and 2.
     */
    fun collectDisabledPositions(list: ArrayList<ListsInfo>) {
        for (i in 0 until list.size) {
            if ((list[i].status == 2 || list[i].status == 4 || list[i].status == -1)
                && !disabledPositions.contains(i)) {
                disabledPositions.add(i)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs before the bounds check, so it is called for every position handed to this method.
        bindSwipeRow(holder.itemView, position)
        if (position < 0 || position >= listData.size) {
            return
        }

        val item = listData[position]

        // Rows are recycled, so the checked state is restored from selectedPositions on every bind
        // rather than kept in the view.
        if (selectMode) {
            holder.checkBox.show()
            holder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.checkBox.hide()
        }

        val itemClickListener = ItemClickListener(holder)
        // These are reset before the status switch so a recycled row drops settings from its
        // earlier item. Only the -4, 1, 3 and -2 branches turn swiping back on, and only when
        // swipeAllowed is true.
        holder.swipeLayout.isSwipeEnabled = false
        holder.requeryStatusText.hide()
        holder.failReasonText.hide()

        // The row click listener below captures this value, so a tap acts on the status the item
        // had when the row was last bound.
        val status = item.status
        // Each branch sets the label text and colour, whether the checkbox is clickable, and its
        // background drawable.
        when (status) {
            -4 -> {
                //交易关闭
                holder.swipeLayout.isSwipeEnabled = swipeAllowed
                holder.statusText.text = "交易关闭"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            1 -> {
                //待支付
                holder.swipeLayout.isSwipeEnabled = swipeAllowed
                holder.statusText.text = "待支付"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                // Only status 1 shows the extra button, styled as a pay action.
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.text = "去支付"
                holder.requeryStatusText.show()
            }

            2 -> {
                //查询中
                holder.statusText.text = "查询中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            3 -> {
                //报告已出
                holder.swipeLayout.isSwipeEnabled = swipeAllowed
                holder.statusText.text = "报告已出"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.blue3))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            4, -1 -> {
                //退款中
                holder.statusText.text = "退款中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            -2 -> {
                //已退款
                holder.swipeLayout.isSwipeEnabled = swipeAllowed
                holder.statusText.text = "已退款"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)

                // The failure reason appears only for status -2, and only when the text is
                // non-empty; otherwise it stays hidden.
                if (isNotEmptyText(item.failed_reason)) {
                    holder.failReasonText.show()
                    holder.failReasonText.text = item.failed_reason
                } else {
                    holder.failReasonText.hide()
                }
            }
        }

        holder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
        // A long press anywhere on the row is handled by VinCopyListener with this item's vin.
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(item.vin))
        holder.deleteText.setOnClickListener(itemClickListener)
        holder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Taps on disabled positions change nothing, so they never enter
                // selectedPositions.
                if (disabledPositions.contains(position)) {
                    return
                }

                updateSelection(holder.checkBox, position)
            }

        })
        // A row tap is checked in order: first select mode, then closing an open swipe, and only
        // then the status action.
        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val checkBox = v.findViewById<CheckBox>(R.id.cb_select)
                // A visible checkbox is taken to mean select mode is on.
                if (checkBox.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return
                    }

                    // The tap landed on the row, not the checkbox, so the check state is flipped
                    // here before selection is updated.
                    checkBox.isChecked = !checkBox.isChecked
                    updateSelection(checkBox, position)
                    return
                }

                // A tap on a swiped-open row only closes it and does not open the order.
                if (holder.swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    holder.swipeLayout.close(true)
                    return
                }

                when (status) {
                    1 -> {
                        val track = Track()
                        track.addParam("来源", "订单列表页")
                            .logEvent("进入抵押核验状态支付页")

                        // Opens the payment screen with the order's vin, id and price, plus the
                        // type value "28".
                        activity.startActivity<CommonPayActivity>(
                            "vin" to item.vin, "orderId" to item.orderId, "price" to item.price, "type" to "28"
                        )
                    }

                    2 -> {
                        //查询中
                        DialogBuilder(activity)
                            .setMessage("正在查询中，请稍后查看")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                    }

                    // Opens the finished report's URL in the in-app web view.
                    3 -> {
                        //报告已出
                        activity.startActivity<SimpleWebViewActivity>("url" to item.reportUrl)
                    }

                    -1, 4 -> {
                        //退款中
                        DialogBuilder(activity)
                            .setMessage("查询失败，您支付的金额将在1个工作内返回您的账户")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                    }

                    -2 -> {
                        //已退款
                        DialogBuilder(activity)
                            .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                    }

                    -4 -> {
                        //交易关闭，提示更新信息
                        DialogBuilder(activity)
                            .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                            .setSureText("确定")
                            .setCancelText("取消")
                            .setSureListener(object : View.OnClickListener {
                                // Runs only when the user confirms. It starts
                                // MortgageStateActivity with the vin, the car number and this
                                // closed order's id as old_id.
                                override fun onClick(view: View?) {
                                    activity.startActivity<MortgageStateActivity>(
                                        "vin" to item.vin,
                                        "car_number" to item.carNumber,
                                        "old_id" to item.orderId
                                    )
                                }
                            })
                            .create()
                            .show()
                    }

                    else -> {
                        // A status not listed above only writes a log line on tap.
                        Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                    }
                }
            }
        })

        holder.seriesNameText.setText(item.title)
        // The update time is passed through AppUtils.reformatDate before display.
        holder.datetimeText.text = "时    间：" + AppUtils.reformatDate(item.updateTime)
        holder.vinText.text = "车架号：" + item.vin
        holder.orderText.text = "订单号：" + item.orderId
    }

    /**
     * Called after the checkbox has already changed state. A checked box adds the position, and an
     * unchecked one removes it (remove with an Int removes that value, not an index). The method
     * then reports whether all rows are selected. Example: 5 items with 2 disabled and 3 selected
     * gives 3 == 5 - 2, so true.
     */
    private fun updateSelection(checkBox: CheckBox, position: Int) {
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }

        } else {
            selectedPositions.remove(position)
        }

        //选中的项目是否等于当前数据总数减去忽略的项目数
        val isSelectAll = selectedPositions.size == (listData.size - disabledPositions.size)
        selectionCallback?.onChanged(isSelectAll)
    }

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    /**
     * Item ids are just positions, so an id follows the position and not the order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * [ItemClickListener] 接口回调中获取 adapterPosition 对应值，保证点击位置的正确性
     */
    inner class ItemClickListener(var holder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // Reads the position when the click happens, not when the row was bound, and ignores
            // clicks on a holder that is no longer attached to a position.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val item = listData[adapterPosition]

            when (v.id) {
                R.id.delete,
                R.id.ll_delete -> {
                    // Only the delete text and its container react. Either one hands the item's
                    // orderId to deleteListener, if one is set.
                    deleteListener?.onDelete(item.orderId)
                }
            }
        }
    }

    /**
     * Set through deleteListener and called with the orderId of the row whose delete view was
     * tapped.
     */
    interface OnDeleteListener {
        fun onDelete(orderId: String)
    }

    /**
     * Views are looked up once per holder in init and reused on every bind.
     */
    inner class ViewHolder(var convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        var datetimeText: TextView
        var statusText: TextView
        var seriesNameText: TextView
        var vinText: TextView
        var swipeLayout: SwipeLayout
        var deleteContainer: LinearLayout
        var deleteText: TextView
        var checkBox: CheckBox
        var orderText: TextView
        var failReasonText: TextView
        var requeryStatusText: TextView

        init {
            orderText = convertView.findViewById(R.id.tv_order)
            datetimeText = convertView.findViewById(R.id.datetime)
            statusText = convertView.findViewById(R.id.status)
            seriesNameText = convertView.findViewById(R.id.series_name)
            vinText = convertView.findViewById(com.caltevio.activity.R.id.vin)

            swipeLayout = convertView.findViewById(R.id.sl_message)
            deleteContainer = convertView.findViewById(R.id.ll_delete)
            deleteText = convertView.findViewById(R.id.delete)

            checkBox = convertView.findViewById(R.id.cb_select)
            failReasonText = convertView.findViewById(R.id.tv_fail_reason)
            requeryStatusText = convertView.findViewById(R.id.tv_requery_status)
        }
    }

    companion object {
        /**
         * getItemViewType returns this for every position, so every row uses the single
         * listview_item_vin_history layout.
         */
        private const val VIEW_TYPE_DEFAULT = 0
        private const val DEFAULT_INDEX = 0
    }
}
