/*
 * Binds a list of CategoryInfo names into tab text views and marks one position as selected
 * through the view's selected state. setItems and setSelectedPosition both redraw every row. The
 * last tab gets a 15dp right margin. A click listener is wired only to rows bound after
 * setOnItemClickListener is called.
 */
package com.ralrevel.toc.module.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.data.infomation.CategoryInfo
import com.privetor.util.UiUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class CarFriendTabLabAdapter(private val context: Context) :
    RecyclerView.Adapter<CarFriendTabLabAdapter.VHolder>() {
    private var itemClickListener: OnItemClickListener? = null


    /**
     * Starts at 0 and is not checked against the item count, so a value outside the list selects
     * nothing.
     */
    private var selectedPosition: Int = 0


    /**
     * setItems copies the given list, so later changes to the caller's list are not shown until
     * the next setItems.
     */
    private val items: ArrayList<CategoryInfo> = ArrayList()

    override fun onBindViewHolder(holder: VHolder, position: Int) {
        holder.textView.text = items[position].name
        holder.textView.isSelected = position == selectedPosition
        // The else branch clears the margin, because a recycled holder may have been the last item
        // before.
        if (position == items.size - 1) {
            UiUtils.setMarginRight(holder.textView, context.dip(15))
        } else {
            UiUtils.setMarginRight(holder.textView, 0)
        }
        if (itemClickListener != null) {
            // Reads layoutPosition when the click happens, not the bound position, so the index
            // stays current after items shift.
            holder.itemView.onClick {
                itemClickListener!!.onItemClick(holder.itemView, holder.layoutPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
        return VHolder(
            LayoutInflater.from(context).inflate(
                R.layout.tab_item_car_friend,
                parent,
                false
            )
        )
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setItems(list: ArrayList<CategoryInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class VHolder(item: View) : RecyclerView.ViewHolder(item) {

        val textView: TextView = item.findViewById<View>(R.id.tab_text) as TextView
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
