/*
 * Fills each key/value row of the select popup. All key columns get the width of the longest key,
 * so the values line up. The row at selectedIndex is drawn in the highlight color, and clicking
 * any row reports its position and then closes the popup.
 */
package com.ralrevel.toc.helper

import android.view.View
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.privetor.util.UiUtils

/**
 * Binds selected popup rows and handles selection/dismissal.
 */

internal class SelectItemBinder(
    private val longestKey: String?,
    private val context: Context,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
    private val window: PopupWindow,
) : PositionBinder<Pair<String, String>> {
    override fun convert(holder: HolderHelper, model: Pair<String, String>, position: Int) {
        val keyView = holder.getView(R.id.tv_key) as TextView
        // The width is measured with this row's own paint, so it matches the key's text size.
        keyView.layoutParams.width = SelectPopup.measureWidth(longestKey, keyView)

        val valueView = holder.getView(R.id.tv_value) as TextView
        keyView.text = model.first
        valueView.text = model.second

        val line = holder.getView<View>(R.id.view_line)
        // mutate() gives this row its own drawable state; without it, setStroke could change the
        // border of other rows built from the same resource.
        val background = ContextCompat.getDrawable(context, R.drawable.round_white_stroke_back)!!.mutate() as GradientDrawable
        // A selectedIndex of -1 matches no row, so every row gets the plain style.
        if (selectedIndex == position) {
            keyView.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
            valueView.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
            background.setStroke(UiUtils.dipToPx(context, 0.5F), ContextCompat.getColor(context, R.color.yellow_ff6600))
        } else {
            keyView.setTextColor(ContextCompat.getColor(context, R.color.gray_333333))
            line.setBackgroundColor(0xFFF0F0F0.toInt())
            valueView.setTextColor(ContextCompat.getColor(context, R.color.gray_999999))
            background.setStroke(UiUtils.dipToPx(context, 0.5F), 0xFFF0F0F0.toInt())
        }
        ViewCompat.setBackground(holder.itemView, background)
        holder.itemView.setOnClickListener {
            // onSelect runs before dismiss, and dismiss then fires the popup's dismiss listener,
            // which brings the window alpha back.
            onSelect(position)
            window.dismiss()
        }
    }
}
