/*
 * Binds VIN order records to swipeable list rows and routes taps according to each order's status
 * string. onBindItem redraws a row from the bean at its position, using adapter-held state: the
 * edit-mode flag, the swipe flag, and the lists of selected and disabled positions. In edit mode,
 * taps toggle row selection, and updateSelection reports through the BooleanListener whether every
 * non-disabled row is checked. Outside edit mode, a tap either closes an open swipe row or starts
 * the action for that status: paying, viewing a result, a refund notice or a re-query prompt. The
 * setters only change fields and never refresh rows, so changes show up only when rows are bound
 * again.
 */
package com.ralrevel.toc.module.vin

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
import app.extensions.add as addToActivity

import app.extensions.hide
import app.extensions.parsePrice
import app.extensions.parseYear
import app.extensions.show
import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.privetor.data.vin.VinResultInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.data.vin.VinOrderBean
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.branerio.result.QQResult
import org.jetbrains.anko.startActivity

class VinListAdapter(private val activity_: Activity, listData: ArrayList<VinOrderBean>) : MyOrderBasicAdapter<VinListAdapter.ViewHolder>() {

    private var editMode = false
    private var requerying = false
    private var swipeEnabled = false

    /**
     * Created once and shared by every recognizeVin and recognizeVinDetail call that rows start.
     */
    private val loadingDialog = LoadingDialog(activity_).apply { setMessage("加载中") }

    /**
     * Holds the list passed to the constructor, not a copy; replaceData fills this same list in
     * place, so the caller's list changes too.
     */
    private var listData: ArrayList<VinOrderBean> = listData
    private var selectionCallback: BooleanListener? = null
    /**
     * Adapter positions of checked rows in the order they were checked; updateSelection keeps them
     * free of duplicates.
     */
    private val selectedPositions = ArrayList<Int>()
    /**
     * Positions whose checkbox and row taps are ignored while in edit mode; filled by
     * updateDisabledPositions.
     */
    private val disabledPositions = ArrayList<Int>()
    private var deleteOrderListener: DeleteOrderCallback? = null


    interface DeleteOrderCallback {
        fun onOrderDelete(orderId: String)
    }

    /**
     * Reads the box's current checked state, so callers must toggle the box before calling.
     * allSelected compares the count of checked rows with the count of selectable rows: for 5 rows
     * with 1 disabled, checking 4 reports true.
     */
    private fun updateSelection(box: CheckBox, position: Int) {
        if (box.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        val allSelected = selectedPositions.size == (listData.size - disabledPositions.size)
        selectionCallback?.onChanged(allSelected)
    }

    override fun getDataCount() = listData.size

    /**
     * Every row uses the same swipe layout id.
     */
    override fun getSwipeLayoutResourceId(position: Int) = R.id.sl_message

    /**
     * The id is the position itself, so ids change when items move or the list is replaced.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onBindItem(viewHolder: ViewHolder, position: Int) {
        bindSwipeRow(viewHolder.itemView, position)
        // Skips filling content for a position outside the current data, which can happen after
        // listData shrinks.
        if (position < 0 || position >= listData.size) return
        val bean = listData[position]

        if (editMode) {
            viewHolder.selectBox.show()
            viewHolder.selectBox.isChecked = selectedPositions.contains(position)
        } else {
            viewHolder.selectBox.hide()
        }

        // The delete listener reads the holder's position at click time, not this bound position.
        val deleteClickListener = DeleteClickListener(viewHolder)
        // Rows are recycled, so swipe is turned off and the requery button hidden on each bind;
        // only the status branches below turn them back on.
        viewHolder.swipeLayout.setSwipeEnabled(false)
        viewHolder.requeryStatusView.hide()

        val status = bean.status
        // Swipe follows swipeEnabled for every status except "-1", which also gets a non-clickable
        // box. Statuses "2" and "3" look the same here but take different paths on tap.
        when (status) {
            "1" -> {// 待支付
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)// 设置可以将item向左拉出
                viewHolder.statusView.text = "待支付"
                viewHolder.statusView.setTextColor(activity_.resources.getColor(R.color.orange))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
                viewHolder.requeryStatusView.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                viewHolder.requeryStatusView.text = "去支付"
                viewHolder.requeryStatusView.show()
            }
            "-1" -> {// 退款中
                viewHolder.statusView.text = "退款中"
                viewHolder.statusView.setTextColor(activity_.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = false
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d)
            }
            "-2" -> {// 已退款
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)// 设置可以将item向左拉出
                viewHolder.statusView.text = "已退款"
                viewHolder.statusView.setTextColor(activity_.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
            "-4" -> {// 交易关闭
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)// 设置可以将item向左拉出
                viewHolder.statusView.text = "交易关闭"
                viewHolder.seriesNameView.text = bean.model_name
                viewHolder.statusView.setTextColor(activity_.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
            "2", "3" -> {// 报告已出
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)// 设置可以将item向左拉出
                viewHolder.statusView.text = "报告已出"
                viewHolder.statusView.setTextColor(activity_.resources.getColor(R.color.orderList_4bc4fb))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
            else -> {
            }
        }

        //set show mode.
        viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
        // A long press anywhere on the row goes to VinCopyListener with this row's vin.
        viewHolder.swipeLayout.setOnLongClickListener(VinCopyListener(bean.vin))
        viewHolder.deleteView.setOnClickListener(deleteClickListener)
        viewHolder.selectBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is the one captured at bind time. A CheckBox has already flipped
                // its state when onClick runs, so updateSelection sees the new value.
                if (disabledPositions.contains(position)) return
                updateSelection(viewHolder.selectBox, position)
            }
        })

        // The tap behaves in one of three ways: it toggles selection when the checkbox is visible,
        // closes the swipe row when it is open, and otherwise runs the status action.
        viewHolder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A row tap does not toggle the box on its own, so the box is flipped here before
                // updateSelection reads it.
                val box = v!!.findViewById<View>(R.id.cb_select) as CheckBox
                if (box.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) return
                    box.isChecked = !box.isChecked
                    updateSelection(box, position)
                } else {
                    if (viewHolder.swipeLayout.openStatus == SwipeLayout.Status.Open)
                        viewHolder.swipeLayout.close(true)
                    else {
                        when (status) {
                            "1" -> {// 待支付
                                EventTracker.trackSimpleEvent("进入车型识别支付页", "来源", "车型识别订单页")
                                // Opens the payment screen and waits for its result. Only when the
                                // result arrives does recognition run for this order; errors are
                                // printed, and the subscription is attached to the activity.
                                QQResult.with(activity_)
                                        .startWithPairs(Intent(activity_, VinPayActivity::class.java),
                                                "vin" to bean.vin,
                                                "orderId" to bean.order_id,
                                                "price" to bean.price)
                                        .subscribe({
                                            VinModelFlow.recognizeVin(bean.order_id,
                                                    bean.vin,
                                                    activity_,
                                                    loadingDialog)
                                        }, { it.printStackTrace() })
                                        .addToActivity(activity_)
                            }
                            "2" -> {// 查看结果
                                // The !! assertions throw if a status "2" order has no order_id or
                                // vin.
                                VinModelFlow.recognizeVin(bean.order_id!!,
                                        bean.vin!!,
                                        activity_,
                                        loadingDialog)
                            }
                            "3" ->  {//报告已出，可以查看结果
                                // A status "3" order must carry data. Its fields are copied into a
                                // VinResultInfo so the detail screen can open without a new
                                // lookup.
                                val data = bean.data!!
                                VinModelFlow.recognizeVinDetail(bean.order_id,
                                        bean.vin,
                                        VinResultInfo().apply {
                                            series_id = data.series_id.toString()
                                            brand_id = data.brand_id.toString()
                                            model_id = data.model_id.toString()
                                            model_name = data.model_name
                                            market_date = data.market_date
                                            model_price = data.model_price.parsePrice()
                                            stop_make_year = data.stop_make_year
                                            // The earliest make year is set one year before the
                                            // earliest registration year; if parseYear gives 2015,
                                            // min_make_year becomes 2014.
                                            min_make_year = data.min_reg_year.parseYear() - 1
                                            max_make_year = data.max_reg_year.parseYear()
                                            min_reg_year = data.min_reg_year.parseYear()
                                            max_reg_year = data.max_reg_year.parseYear()
                                            discharge_standard = data.discharge_standard
                                            fuel_type = data.fuel_type
                                            liter = data.liter
                                            gear_type = data.gear_type
                                        },
                                        activity_,
                                        loadingDialog)

                            }
                            "-1" -> {// 退款中，提示支付的金额将退回账户
                                DialogBuilder(activity_).apply {
                                    setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户")
                                    setSureText("我知道了")
                                    hideCancel()
                                }.create().show()
                            }
                            "-2" ->  {// 已退款，提示已返还支付账户
                                DialogBuilder(activity_).apply {
                                    setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                                    setSureText("我知道了")
                                    hideCancel()
                                }.create().show()

                            }
                            "-4" -> {// 交易关闭（超时）
                                DialogBuilder(activity_).apply {
                                    setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                    setSureText("确定")
                                    setCancelText("取消")
                                    // Confirming opens VinDiscernActivity with this order's vin so
                                    // the query can be started again.
                                    setSureListener(View.OnClickListener { v -> activity_.startActivity<VinDiscernActivity>("vin" to bean.vin) })
                                }.create().show()

                            }
                            else ->  Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")

                        }

                    }
                }
            }
        })



        //具体内容...
        viewHolder.seriesNameView.text = bean.model_name
        // The update time goes through AppUtils.reformatDate before display.
        viewHolder.datetimeView.text = "更新时间：" + AppUtils.reformatDate(bean.update_time)
        viewHolder.vinView.text = "车架号：" + bean.vin
        viewHolder.orderIdView.text = "订单号：" + bean.order_id

    }

    /**
     * Inflates the same row layout for every viewType.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(activity_).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(v, viewType)
    }

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    /**
     * Returns the live list, so changes a caller makes to it change the adapter's selection state.
     */
    fun getSelectedPositions(): ArrayList<Int> = selectedPositions

    fun getDisabledPositions(): ArrayList<Int> = disabledPositions

    fun isRequerying(): Boolean {
        return requerying
    }

    /**
     * Entering edit mode turns swipe off and clears the selection; leaving it turns swipe back on.
     * Neither takes effect on screen until the rows are bound again.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        setSwipeEnabled(!editMode)
        selectedPositions.clear()
    }

    /**
     * Clears first and then copies, so passing listData itself would leave the list empty.
     * Selected and disabled positions are kept as they are and may no longer match the new items.
     */
    fun replaceData(infoList: List<VinOrderBean>) {
        listData.clear()
        listData.addAll(infoList)
    }

    fun setDeleteOrderListener(deleteOrder: DeleteOrderCallback) {
        deleteOrderListener = deleteOrder
    }

    fun setRequerying(requerying: Boolean) {
        this.requerying = requerying
    }

    fun setSelectionCallback(callback: BooleanListener) {
        selectionCallback = callback
    }

    /**
     * Adds the index of each status "-1" entry in list, skipping indices already present, and
     * never removes any. For statuses ["1","-1","-1"] it adds 1 and 2. The list order must match
     * the adapter's positions; call clearDisabledPositions before reloading.
     */
    fun updateDisabledPositions(list: ArrayList<VinOrderBean>) {
        for (i in list.indices) {
            if (list[i].status == "-1" && !disabledPositions.contains(i)) disabledPositions.add(i)
        }
    }

    /**
     * Read only while binding, so rows already on screen keep their old swipe setting until they
     * are bound again.
     */
    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    //定义内部类处理控件点击事件
    inner class DeleteClickListener(vh_: ViewHolder) : View.OnClickListener {

        var viewHolder: ViewHolder = vh_

        /**
         * adapterPosition is NO_POSITION while the holder is not bound to an item, and the click
         * is ignored then. A delete needs a listener already set through setDeleteOrderListener
         * and an order_id on the bean, or the !! assertions throw.
         */
        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val bean = listData[position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> {
                    deleteOrderListener!!.onOrderDelete(bean.order_id!!)
                }
                else -> {
                }
            }
        }
    }

    //内部类处理item包含控件
    inner class ViewHolder(var convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        //保存item中的view

        var orderIdView = convertView.findViewById<View>(R.id.tv_order) as TextView

        //更新时间
        var datetimeView = convertView.findViewById<View>(R.id.datetime) as TextView
        //报告的状态
        var statusView = convertView.findViewById<View>(R.id.status) as TextView
        //车系名称
        var seriesNameView = convertView.findViewById<View>(R.id.series_name) as TextView
        //vin码
        var vinView = convertView.findViewById<View>(com.caltevio.activity.R.id.vin) as TextView
        //左滑删除定义
        var swipeLayout = convertView.findViewById<View>(R.id.sl_message) as SwipeLayout
        //删除
        var deleteContainer = convertView.findViewById<View>(R.id.ll_delete) as LinearLayout
        //删除
        var deleteView = convertView.findViewById<View>(R.id.delete) as TextView
        /**
         * Shown only in edit mode. Its background and clickability depend on the order status.
         */
        var selectBox = convertView.findViewById<View>(R.id.cb_select) as CheckBox
        /**
         * Shown only for status "1", where it reads "去支付".
         */
        var requeryStatusView: TextView = convertView.findViewById(R.id.tv_requery_status)
    }
}
