/*
 * Backs a swipeable list of fuel orders in which each row shows the store, amount, update time and
 * a status coloured by its text. Swiping a row reveals a delete action that is passed to
 * DeleteOrderListener. In edit mode, rows show a checkbox and taps toggle selection, tracked by
 * position in selectedPositions. Positions in hiddenPositions cannot be toggled and are left out
 * of the select-all count sent to the BooleanListener. Outside edit mode, a tap closes an open
 * swipe row or opens XiaoJuOrderDetailActivity.
 */
package com.ralrevel.toc.module.xiaoju_oil

import com.ralrevel.toc.module.order.bindSwipeRow

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.show

import com.privetor.activity.R
import com.privetor.component.BooleanListener
import com.privetor.component.LoadingDialog
import com.privetor.component.swipe.SwipeLayout
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.ralrevel.toc.module.xiaoju_oil.bean.XiaoJuOrderInfo
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class XiaoJueOrderListAdapter(
    private val activity: Activity,
    private var listData: ArrayList<XiaoJuOrderInfo>
) : MyOrderBasicAdapter<XiaoJueOrderListAdapter.ViewHolder>() {
    
    /**
     * Holds row indices, not order ids, so entries stay meaningful only while the list order is
     * unchanged. It never holds duplicates because updateSelection checks before adding.
     */
    private val selectedPositions = ArrayList<Int>()
    /**
     * Only read and cleared here; callers fill it through the list returned by getHiddenPositions.
     */
    private val hiddenPositions = ArrayList<Int>()
    
    private var swipeEnabled = false
    private val loadingDialog = LoadingDialog(activity)
    
    var reloadPaused = false
    
    private var deleteListener: DeleteOrderListener? = null
    
    private var selectListener: BooleanListener? = null
    
    private var editMode = false
    
    init {
        loadingDialog.setMessage("加载中")
    }
    
    override fun getDataCount(): Int {
        return listData.size
    }
    
    /**
     * The row index is the item id, so ids change whenever rows move.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    
    override fun getSwipeLayoutResourceId(i: Int): Int {
        return R.id.sl_message
    }
    
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return ViewHolder(inflater.inflate(R.layout.item_xiaoju_order, parent, false), viewType)
    }
    
    override fun onBindItem(
        viewHolder: ViewHolder,
        position: Int
    ) {
        // bindSwipeRow runs before the bounds check, so the swipe wiring is applied even to
        // positions outside listData.
        bindSwipeRow(viewHolder.itemView, position)
        if (position < 0 || position >= listData.size) {
            return
        }
        
        val info = listData[position]
        
        if (editMode) {
            show(viewHolder.selectBox)
            // Holders are recycled, so the checkbox state is restored from selectedPositions on
            // every bind instead of being kept in the view.
            viewHolder.selectBox.isChecked = selectedPositions.contains(position)
        } else {
            hide(viewHolder.selectBox)
        }
        viewHolder.swipeLayout.setSwipeEnabled(true)
        // One literal status value gets blue3, and every other value gets text2, including an
        // empty one.
        when (info.orderStatus) {
            "已完成" -> {
                viewHolder.statusText.textColor = ContextCompat.getColor(activity, R.color.blue3)
            }
            else -> {
                viewHolder.statusText.textColor = ContextCompat.getColor(activity, R.color.text2)
            }
        }
        
        viewHolder.statusText.setText(info.orderStatus)
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        
        // Listeners are set again on each bind and capture this position and info, so a recycled
        // holder always acts on the row currently bound to it.
        viewHolder.deleteText.setThrottledClickListener {
            onDeleteOrder(info.orderId)
        }
        viewHolder.selectBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hiddenPositions.contains(position)) {
                    return
                }
                updateSelection(viewHolder.selectBox, position)
            }
        })
        
        // In edit mode the visible checkbox decides the action. Outside it, a tap first closes an
        // open swipe row and opens the detail screen only when the row is already closed.
        viewHolder.rootView.setThrottledClickListener {
            val selectBox = it.findViewById<CheckBox>(R.id.cb_select)
            if (selectBox.visibility == View.VISIBLE) {
                if (hiddenPositions.contains(position)) {
                    return@setThrottledClickListener
                }
                selectBox.isChecked = !selectBox.isChecked
                updateSelection(selectBox, position)
            } else {
                if (viewHolder.swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    viewHolder.swipeLayout.close(true)
                } else {
                    startDetailActivity(info.orderId)
                }
            }
        }
        
        viewHolder.siteNameText.setText(info.storeName.toString())
        viewHolder.priceText.setText("金额：￥" + info.realMoney)
        viewHolder.timeText.setText("更新时间：" + info.updateTime)
    }
    
    private fun startDetailActivity(orderId: String) {
        activity.startActivity<XiaoJuOrderDetailActivity>(
            XiaoJuOrderDetailActivity.EXTRA_ORDER_ID to orderId
        )
    }
    
    private fun onDeleteOrder(orderId: String) {
        deleteListener
            ?.onDelete(orderId)
    }
    
    /**
     * The checkbox must already hold its new state. Checked adds the position once, and unchecked
     * removes it by value, not by index. The listener gets true only when every non-hidden row is
     * selected: for example, with 5 rows and 1 hidden, it reports true once 4 are selected.
     */
    private fun updateSelection(selectBox: CheckBox, position: Int) {
        if (selectBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        
        selectListener?.onChanged(selectedPositions.size == listData.size - hiddenPositions.size)
    }
    
    fun clearHiddenPositions() {
        hiddenPositions.clear()
    }
    
    /**
     * Returns the live list rather than a copy, so caller changes affect the adapter's selection
     * state.
     */
    fun getSelectedPositions(): ArrayList<Int> {
        return selectedPositions
    }
    
    fun getHiddenPositions(): ArrayList<Int> {
        return hiddenPositions
    }
    
    /**
     * Switching mode either way drops the whole selection and sets swipeable to the opposite of
     * editMode.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        setSwipeable(!editMode)
        selectedPositions.clear()
    }
    
    /**
     * Clears and refills the list object passed to the constructor, so the caller's list changes
     * too.
     */
    fun updateData(infoList: List<XiaoJuOrderInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }
    
    fun setOnDeleteOrderListener(deleteOrder: DeleteOrderListener) {
        deleteListener = deleteOrder
    }
    
    fun setOnSelectAllListener(callback: BooleanListener) {
        selectListener = callback
    }
    
    fun setSwipeable(swipeable: Boolean) {
        swipeEnabled = swipeable
    }
    
    interface DeleteOrderListener {
        fun onDelete(orderId: String)
    }
    
    /**
     * Looks up every row view once when the holder is created; the lookups marked with !! throw if
     * the layout lacks their id.
     */
    inner class ViewHolder(
        convertView: View,
        viewType: Int
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(convertView) {
        var rootView: View = convertView
        var timeText: TextView =
            rootView.findViewById<TextView>(R.id.txt_time)
        var statusText: TextView =
            rootView.findViewById<TextView>(R.id.txt_status)
        var siteNameText: TextView =
            rootView.findViewById<TextView?>(R.id.txt_site_name)!!
        var priceText: TextView =
            rootView.findViewById<TextView?>(R.id.txt_price)!!
        var swipeLayout: SwipeLayout =
            rootView.findViewById<SwipeLayout?>(R.id.sl_message)!!
        var deleteLayout: LinearLayout =
            rootView.findViewById<LinearLayout?>(R.id.ll_delete)!!
        var deleteText: TextView =
            rootView.findViewById<TextView?>(R.id.delete)!!
        var selectBox: CheckBox =
            rootView.findViewById<CheckBox?>(R.id.cb_select)!!

    }
    
    companion object {
        private const val EMPTY_TYPE = 0
    }
}
