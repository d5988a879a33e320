/*
 * Shows character emoji in a horizontally scrolling grid three rows high, built from one
 * space-separated string, and reports a tapped emoji to selectedListener. The data list is filled
 * in init before listUI is created, so the adapter sees the full list when it is attached. The
 * adapter itself is built lazily, on first access from listUI's initializer.
 */
package com.branerio.imui.input

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branerio.imui.interfaces.ISelectListener
import com.branerio.imui.model.Emoji
import com.branerio.imui.ui.singleClick

import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor

@Deprecated("使用字符Emoji会有平台不统一无法展示的问题", ReplaceWith("ImEmojiIconView"))
class ImEmojiView(context: Context) : LinearLayout(context) {


    var selectedListener: ISelectListener? = null
    private val uiAdapter by lazy {
        object : RecyclerView.Adapter<Holder>() {
            override fun getItemCount(): Int = data.size
            override fun onBindViewHolder(holder: Holder, position: Int) {
                val view = holder.itemView as TextView
                view.text = data[position]
                // The click handler is set again on each bind and captures the bound position, so
                // a tap reports the entry at that position in data.
                singleClick(view) {
                    selectedListener?.select(data[position])
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
                return Holder(TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(dip(50), dip(50))
                    textSize=20f
                    textColor=Color.BLACK

                    gravity=Gravity.CENTER
                })
            }

            override fun getItemViewType(position: Int) = 1
        }
    }

    private var data: MutableList<String> = mutableListOf()
    var num = 7
    var spanCount = 3
    /**
     * Because the orientation is HORIZONTAL, the span count of 3 sets the number of rows, and
     * items fill column by column.
     */
    val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false)

    init {

        // Splitting on a single space turns any run of two spaces in Emoji.list into an empty
        // entry, which shows as a blank cell.
        data.addAll(Emoji.list.split(" "))
    }

    val listUI: RecyclerView = recyclerView {
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = gridLayoutManager
        adapter = uiAdapter
        padding = dip(15)
    }

    var BLUE:String="DragEvent"

    class Holder(textView: TextView) : RecyclerView.ViewHolder(textView) {

    }
}
