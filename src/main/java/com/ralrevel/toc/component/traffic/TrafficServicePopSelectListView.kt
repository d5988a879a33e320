/*
 * Holds two lists, the group's services and the selection, and rebuilds the whole grid from them
 * whenever either setter runs, so the cells mirror the latest lists. setTitle only changes the
 * header text. A new listener takes effect at once, because the cells read the listener field at
 * tap time. The view never changes the selection itself: a tap only reports the service, and the
 * caller passes the new selection back through setSelected.
 */
package com.ralrevel.toc.component.traffic

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.activity.R
import com.privetor.data.traffic.TrafficServiceListInfo
import com.ralrevel.basic_utils.dp

/**
 * One group of the "more services" panel: the group name, then its services four to a row. The
 * service that is selected now is highlighted; tapping a service reports it as the new selection.
 */
class TrafficServicePopSelectListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnClickSelectedListener {
        /** [data] holds the tapped service alone. */
        fun onClickSelected(data: List<TrafficServiceListInfo.HomeInfo>)
    }

    private val titleView = TextView(context)
    private val grid = GridLayout(context)
    /**
     * Copies of the caller's lists; a null argument leaves a list empty, and empty items leave the
     * grid blank.
     */
    private val items = mutableListOf<TrafficServiceListInfo.HomeInfo>()
    private val selected = mutableListOf<TrafficServiceListInfo.HomeInfo>()
    private var listener: OnClickSelectedListener? = null

    init {
        orientation = VERTICAL
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView.setTextColor(ContextCompat.getColor(context, R.color.text1))
        titleView.setPadding(0, 10.dp, 0, 10.dp)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        grid.columnCount = COLUMNS
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setList(list: List<TrafficServiceListInfo.HomeInfo>?): TrafficServicePopSelectListView {
        items.clear()
        if (list != null) items.addAll(list)
        render()
        return this
    }

    fun setSelected(list: List<TrafficServiceListInfo.HomeInfo>?): TrafficServicePopSelectListView {
        selected.clear()
        if (list != null) selected.addAll(list)
        render()
        return this
    }

    fun setTitle(title: String?): TrafficServicePopSelectListView {
        titleView.text = title
        return this
    }

    fun setOnClickSelectedListener(listener: OnClickSelectedListener?): TrafficServicePopSelectListView {
        this.listener = listener
        return this
    }

    private fun render() {
        // Every call drops all cells and creates one TextView per service anew.
        grid.removeAllViews()
        items.forEachIndexed { index, info ->
            val cell = TextView(context)
            cell.text = info.name
            cell.gravity = Gravity.CENTER
            cell.setSingleLine()
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            cell.setPadding(0, 8.dp, 0, 8.dp)
            // Only the first selected service is the current one, as in the grid above the panel.
            if (selected.isNotEmpty() && selected[0] == info) {
                cell.setTextColor(ContextCompat.getColor(context, R.color.orange))
                cell.setBackgroundResource(R.drawable.button_corners_2dp_solid_ffe0cc)
            } else {
                cell.setTextColor(ContextCompat.getColor(context, R.color.text1))
                cell.setBackgroundResource(R.drawable.button_2dp_f5f5f5)
            }
            // Reports a one-element list with the tapped service, even when it is already the
            // selected one.
            cell.setOnClickListener { listener?.onClickSelected(listOf(info)) }
            // The row is index / 4 and the column is index % 4 with weight 1, so index 5 lands in
            // row 1, column 1, and the four columns share the width.
            val params = GridLayout.LayoutParams(
                GridLayout.spec(index / COLUMNS), GridLayout.spec(index % COLUMNS, 1f))
            // A width of 0 lets the column weight size the cell rather than its text.
            params.width = 0
            params.setMargins(4.dp, 4.dp, 4.dp, 4.dp)
            grid.addView(cell, params)
        }
    }

    /**
     * Sets columnCount and every cell's row and column, so both change together.
     */
    private companion object {
        const val COLUMNS = 4
    }
}
