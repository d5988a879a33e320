/*
 * Shows filter titles as a clickable index in which one row is bold and selected, and each row
 * shows a small red dot while its filter has a selection. A click sets selectedIndex, whose
 * observer sends payload-only rebinds to the new and old rows, and then passes the position and
 * view to itemClickListener. notifyBadgeChanged sends a Boolean payload so that only one row's dot
 * is redrawn. The payload overload of onBindViewHolder routes these partial updates, and a bind
 * without payloads runs the full bind.
 */
package com.ralrevel.adv_filter.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.adv_filter.R
import com.ralrevel.adv_filter.data.FilterItem
import com.ralrevel.adv_filter.dip
import com.ralrevel.adv_filter.setDrawable
import kotlin.properties.Delegates

class FilterIndexAdapter(private val filters: List<FilterItem>) : RecyclerView.Adapter<FilterIndexAdapter.Holder>() {
    var itemClickListener: ((Int, View) -> Unit)? = null
    // payload markers for partial rebinds of the selection state
    private val unselectPayload = Object()
    private val selectPayload = Object()
    /**
     * The index starts at 0, so the first row is selected before any click; changing from 0 to 2
     * makes row 2 bold and row 0 plain, and setting the same value sends nothing.
     */
    internal var selectedIndex: Int by Delegates.observable(0) { _, o, n ->
        if (o != n) {
            notifyItemChanged(n, selectPayload)
            notifyItemChanged(o, unselectPayload)
        }
    }

    /**
     * The 6dp drawable is attached in both cases, and show only switches its alpha between opaque
     * and transparent.
     */
    private fun updateBadge(holder: Holder, show: Boolean) {
        holder.itemView.context.let {
            ContextCompat.getDrawable(it, R.drawable.selector_adv_filter_index_red)?.run {
                val size = it.dip(6f)
                setBounds(0, 0, size, size)
                alpha = if (show) 0xFF else 0x00
                holder.textView.setDrawable(right = this)
            }
        }
    }

    private fun updateSelectedState(holder: Holder, selected: Boolean) {
        holder.textView.typeface =
            if (selected) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            }
        holder.itemView.isSelected = selected
    }

    internal fun notifyBadgeChanged(position: Int, show: Boolean) {
        // The Boolean itself is the payload, which the payload overload hands to updateBadge.
        notifyItemChanged(position, show)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val filterItem = filters[position]
        holder.textView.text = filterItem.title
        updateSelectedState(holder, holder.adapterPosition == selectedIndex)
        updateBadge(holder, filterItem.hasSelection())
        holder.itemView.setOnClickListener {
            val p = holder.adapterPosition
            // Clicks on a row that has no adapter position are ignored.
            if (p == RecyclerView.NO_POSITION) return@setOnClickListener
            else {
                // Setting selectedIndex before the callback triggers the partial rebinds of the
                // new and old rows.
                selectedIndex = p
                itemClickListener?.invoke(p, it)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is used when several are merged for one row; the marker
            // checks use identity because the markers are plain objects.
            val payload = payloads.first()
            if (payload === unselectPayload) {
                updateSelectedState(holder, false)
            } else if (payload === selectPayload) {
                updateSelectedState(holder, true)
            } else if (payload is Boolean) {
                updateBadge(holder, payload)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val views = LayoutInflater.from(parent.context).inflate(R.layout.item_adv_filter_index, parent, false)
        return Holder(views)
    }
    override fun getItemCount(): Int = filters.size
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must contain a TextView with id tv_index.
         */
        val textView: TextView = itemView.findViewById(R.id.tv_index)
    }

}
