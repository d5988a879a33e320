/*
 * A labelled list of TwoInfo options that the user can pick one of or several of, shown in a
 * RecyclerView with an optional expand/collapse toggle. allList holds every option, visibleList is
 * the adapter's backing list, and selectedList holds the current picks. Clicks in bindItem and the
 * setSelected* methods change selectedList, then rebind the adapter so highlighting follows it. An
 * empty selection is shown as the "不限" item being selected. Call setItems before setSelectedName
 * or setSelectedValue, because both look up matches in allList.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.DrawableTextView
import com.privetor.data.TwoInfo
import com.caltevio.activity.R

class SelectListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cap on rows shown while collapsed. A list size is an Int, so at this value setItems puts
     * every row in visibleList and hides statusTV, and expand and collapse return at their first
     * check.
     */
    private val visibleMaxCount = Int.MAX_VALUE

    private var expand = false

    /**
     * visibleList is the same list the adapter holds, so it is refilled in place rather than
     * replaced.
     */
    private val allList = mutableListOf<TwoInfo>()
    private val visibleList = mutableListOf<TwoInfo>()
    private val selectedList = mutableListOf<TwoInfo>()

    private val titleTV: TextView
    private val modeTV: TextView
    private val recyclerView: RecyclerView
    private val statusTV: DrawableTextView

    /**
     * Receives true after a user click and false after a programmatic update in updateSelection.
     */
    var onSelectedChangeListener: OnSelectedChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_list_view, this, true)
        titleTV = findViewById(R.id.tv_title)
        modeTV = findViewById(R.id.tv_mode)
        statusTV = findViewById(R.id.tv_status)
        recyclerView = findViewById(R.id.recycle_view)
        recyclerView.adapter =
            RBAdapter<TwoInfo>(context, visibleList, R.layout.item_new_book_car_info)
                .setBindListener(object : ItemBinder<TwoInfo> {
                    override fun convert(holder: HolderHelper, bean: TwoInfo) {
                        bindItem(holder, bean)
                    }

                })
        // The status toggle flips between the full list and the capped prefix.
        statusTV.setOnClickListener {
            if (expand) {
                collapse()
            } else {
                expand()
            }
        }
    }

    private fun bindItem(holder: HolderHelper, info: TwoInfo) {
        val contentTV = holder.getView<TextView>(R.id.tv_content)
        val checkedIV = holder.getView<View>(R.id.iv_checked)
        contentTV.text = info.main
        // An empty selection highlights "不限", so that item stands for "no filter" without ever
        // being stored in selectedList. The click handler captures this value from bind time; it
        // stays current because every click rebinds all rows.
        val isSelected =
            selectedList.contains(info) || (selectedList.isEmpty() && info.main == "不限")
        if (isSelected) {
            contentTV.setTextColor(ContextCompat.getColor(context, R.color.orange))
            contentTV.setBackgroundResource(R.drawable.item_car_book_source_checked)
            show(checkedIV)
        } else {
            contentTV.setTextColor(ContextCompat.getColor(context, R.color.text2))
            contentTV.setBackgroundResource(R.drawable.item_car_book_source_defalt)
            hide(checkedIV)
        }
        holder.itemView.setOnClickListener {
            when (mode) {
                MODE_SINGLE -> {
                    // Single mode never deselects, so one item always appears chosen.
                    if (isSelected) {
                        return@setOnClickListener
                    } else {
                        selectedList.clear()
                        selectedList.add(info)
                    }
                }
                MODE_MULTI -> {
                    // Choosing "不限" in multi mode clears every other pick.
                    if ("不限" == info.main) {
                        if (isSelected) {
                            return@setOnClickListener
                        }
                        selectedList.clear()
                    } else {
                        if (isSelected) {
                            selectedList.remove(info)
                        } else {
                            selectedList.add(info)
                            // If a new pick leaves nothing unchecked, or only "不限" unchecked, the
                            // selection is reset to empty. For example, with [不限, A, B], picking A
                            // and then B leaves [不限], so the selection clears and "不限" lights up.
                            val notInAll = ArrayList(allList)
                            // 从所有列表中移除选中列表，得到剩余未选中部分
                            notInAll.removeAll(selectedList)
                            if (notInAll.isEmpty()) {
                                // 选中列表之外没有剩余项
                                selectedList.clear()
                            } else if (notInAll.size == 1) {
                                // 选中列表之外只剩一项
                                notInAll.first().apply {
                                    if (this.main == "不限") {
                                        selectedList.clear()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            onSelectedChangeListener?.onSelectedChanged(true)
            // A full rebind is needed because a single click can change the highlight of every
            // row.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Applies the same "all picked means none" rule as clicks, then expands if any pick sits past
     * the collapsed cap so it stays visible.
     */
    private fun updateSelection() {
        val notInAll = ArrayList(allList)
        // 从所有列表中移除选中列表，得到剩余未选中部分
        notInAll.removeAll(selectedList)
        if (mode == MODE_MULTI && notInAll.isEmpty()) {
            // 选中列表之外没有剩余项
            selectedList.clear()
        } else if (mode == MODE_MULTI && notInAll.size == 1) {
            // 选中列表之外只剩一项
            notInAll.first().apply {
                if (this.main == "不限") {
                    selectedList.clear()
                }
            }
        }
        // When expanding, this returns early and skips the notify below, leaving the refresh to
        // expand.
        selectedList.forEach {
            if (allList.indexOf(it) >= visibleMaxCount) {
                expand()
                onSelectedChangeListener?.onSelectedChanged(false)
                return
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
        onSelectedChangeListener?.onSelectedChanged(false)
    }

    /**
     * Joins the main texts of the picks with commas, for example A and B give "A,B", and skips
     * entries for which isNotEmptyText is false.
     */
    fun getSelectedName(): String {
        val stringBuilder = StringBuilder()
        selectedList.forEach {
            val value = it.main
            if (value.isNotEmptyText()) {
                stringBuilder.append(value).append(",")
            }
        }
        // Drops the trailing comma added after the last name.
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.delete(stringBuilder.length - 1, stringBuilder.length)
        }
        val resultName = stringBuilder.toString()
        // A lone "不限" is reported as no filter.
        return if (resultName == "不限") {
            ""
        } else {
            resultName
        }
    }

    /**
     * Matching walks allList, so the picks come out in list order, not in the order of the
     * comma-separated names.
     */
    fun setSelectedName(name: String?) {
        selectedList.clear()
        // Null or "不限" leaves the selection empty, which shows "不限" as selected.
        if (name == null || name == "不限") {
        } else {
            val names = name.split(",")
            selectedList.clear()
            allList.forEach {
                if (names.contains(it.main)) {
                    selectedList.add(it)
                }
            }
        }
        updateSelection()
    }

    /**
     * Like getSelectedName, but it joins attach values and has no "不限" special case.
     */
    fun getSelectedValue(): String {
        val stringBuilder = StringBuilder()
        selectedList.forEach {
            val value = it.attach
            if (value.isNotEmptyText()) {
                stringBuilder.append(value).append(",")
            }
        }
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.delete(stringBuilder.length - 1, stringBuilder.length)
        }
        return stringBuilder.toString()
    }

    /**
     * Selects every item in allList whose attach appears in the comma-split string. A null string
     * selects nothing.
     */
    fun setSelectedValue(string: String?) {
        val values: List<String>? = string?.split(",")
        this.selectedList.clear()
        if (values.isNullOrEmpty()) {
        } else {
            allList.forEach {
                if (values.contains(it.attach)) {
                    selectedList.add(it)
                }
            }
        }
        updateSelection()
    }

    /**
     * Shows only the first visibleMaxCount items. It does nothing when the list already fits or is
     * already collapsed.
     */
    fun collapse() {
        if (allList.size <= visibleMaxCount) return
        if (expand) {
            visibleList.clear()
            visibleList.addAll(allList.subList(0, visibleMaxCount))
            statusTV.text = "更多"
            statusTV.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_down_shaixuan))
            expand = false
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows all items. It does nothing when the list fits or is already expanded.
     */
    fun expand() {
        if (allList.size <= visibleMaxCount) return
        if (!expand) {
            visibleList.clear()
            visibleList.addAll(allList)
            statusTV.text = "收起"
            statusTV.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_up_shaixuan))
            expand = true
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the options and resets the view to collapsed. selectedList is kept, so reapply the
     * selection with setSelectedName or setSelectedValue afterwards. Returns this so calls can be
     * chained.
     */
    fun setItems(data: List<TwoInfo>): SelectListView {
        allList.clear()
        allList.addAll(data)
        visibleList.clear()
        if (allList.size > visibleMaxCount) {
            show(statusTV)
            visibleList.addAll(allList.subList(0, visibleMaxCount))
        } else {
            hide(statusTV)
            visibleList.addAll(allList)
        }
        statusTV.text = "更多"
        statusTV.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_down_shaixuan))
        expand = false
        recyclerView.adapter?.notifyDataSetChanged()
        return this
    }

    /**
     * Read at click time, so changing it affects later clicks without rebinding.
     */
    private var mode = MODE_SINGLE

    /**
     * Any value other than MODE_SINGLE or MODE_MULTI throws. modeTV is visible only in multi mode.
     */
    fun setMode(mode: Int): SelectListView {
        this.mode = mode
        when (mode) {
            MODE_SINGLE -> hide(modeTV)
            MODE_MULTI -> show(modeTV)
            else -> throw IllegalArgumentException("error mode")
        }
        return this
    }

    fun setTitle(title: CharSequence?): SelectListView {
        titleTV.text = title
        return this
    }

    interface OnSelectedChangeListener {
        fun onSelectedChanged(isClickSelected: Boolean)
    }

    companion object {
        const val MODE_SINGLE = 1
        const val MODE_MULTI = 2
    }
}
