/*
 * A non-scrolling three-column grid of checkable buttons for picking options of one
 * EnumFilterItem. setDataSource loads the item's stored values into the view's own selectedOptions
 * list and installs InnerAdapter. Each bind reads that shared list to set the checked states. Each
 * checked change edits the list, and commitSelection writes it back into the item without the
 * infinite option and then fires onFilterChanged. clearSelection and selectOnly only edit the list
 * and redraw, leaving the item's values untouched.
 */
package com.ralrevel.adv_filter.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.adv_filter.R
import com.ralrevel.adv_filter.data.EnumFilterItem
import com.ralrevel.adv_filter.dip

class EnumSelectView : RecyclerView {
    /**
     * Shared by the view and its inner adapter, and filled with entries from the source's options
     * list, so contains and remove match the entries the adapter binds.
     */
    private val selectedOptions = ArrayList<EnumFilterItem.EnumOption>()
    /**
     * Invoked at the end of every commitSelection, after the item's selected values have been
     * rewritten.
     */
    internal var onFilterChanged: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        layoutManager = NonScrollingGridLayoutManager(context)
        addItemDecoration(SpacingDecoration())
    }

    /**
     * Rebinds every cell from selectedOptions, and does nothing before setDataSource has installed
     * an adapter.
     */
    private fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The infinite option is not added back here, and the item's stored values and onFilterChanged
     * are left as they were.
     */
    internal fun clearSelection() {
        selectedOptions.clear()
        notifyAdapterChanged()
    }

    internal fun selectOnly(op: EnumFilterItem.EnumOption) {
        selectedOptions.clear()
        selectedOptions.add(op)
        notifyAdapterChanged()
    }

    internal fun setDataSource(source: EnumFilterItem) {
        // Each stored value is mapped to the option with the same value, so the list holds the
        // adapter's own option objects, and values with no matching option are dropped.
        source.selectedOptions.forEach {
            source.options.firstOrNull { s -> s.value == it.value }?.let { o ->
                selectedOptions.add(o)
            }
        }
        // If no stored value matched, the infinite option starts checked; for example, an item
        // with no selected values opens with only its infinite option selected.
        source.infiniteOption?.let { default ->
            if (selectedOptions.isEmpty()) {
                selectedOptions.add(default)
            }
        }
        adapter = InnerAdapter(source)
    }

    private class SpacingDecoration : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            // Each cell gets 3.75dp on both sides, giving about 7.5dp between neighbouring
            // columns, plus 10dp under each row.
            val spacing = parent.context.dip(3.75f)
            outRect.set(spacing, 0, spacing, parent.context.dip(10f))
        }
    }

    private class NonScrollingGridLayoutManager(context: Context) : GridLayoutManager(context, 3) {
        override fun canScrollVertically() = false
    }

    inner class InnerAdapter(val enumItem: EnumFilterItem) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * This is the item's own list, so adapter positions index the same entries the item holds.
         */
        private val options: ArrayList<EnumFilterItem.EnumOption> = enumItem.options
        private val multiSelect: Boolean = enumItem.isMulti
        private val defaultOption = enumItem.infiniteOption
        override fun getItemCount() = options.size
        /**
         * The redraw is requested first. The item's values are then replaced by the selection
         * minus the infinite option, each converted with toOption and the item's key, so a
         * selection of only the infinite option writes no values.
         */
        fun commitSelection() {
            notifyDataSetChanged()
            enumItem.selectedOptions.clear()
            val copy = ArrayList(selectedOptions)
            // the default option is never written into the filter's values
            defaultOption?.let { copy.remove(defaultOption) }
            enumItem.selectedOptions.addAll(copy.map { option -> option.toOption(enumItem.key) })
            onFilterChanged?.invoke()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val button = (holder.itemView as CompoundButton)
            val option = options[position]
            button.text = option.name
            // Detaching the old listener before setting isChecked keeps a recycled button from
            // running the selection logic during the bind.
            button.setOnCheckedChangeListener(null)
            button.isChecked = selectedOptions.contains(option)
            // A checked infinite option can't be clicked, so the user can't empty the selection
            // this way; it is cleared only by picking another option.
            if (option == enumItem.infiniteOption && button.isChecked) {
                button.isClickable = false
            } else {
                button.isClickable = true
                button.setOnCheckedChangeListener { _, isChecked ->
                    val p = holder.adapterPosition
                    if (p == NO_POSITION) {
                        return@setOnCheckedChangeListener
                    } else {
                        val item = options[p]
                        // Unchecking the last option puts the infinite option back; for example,
                        // unchecking A from [A] leaves [infinite].
                        if (!isChecked) {
                            selectedOptions.remove(item)
                            if (selectedOptions.isEmpty()) {
                                defaultOption?.let { selectedOptions.add(defaultOption) }
                            }
                            commitSelection()
                        } else if (!multiSelect) {
                            selectedOptions.clear()
                            selectedOptions.add(item)
                            commitSelection()
                        } else {
                            // In multi-select, checking the infinite option drops all others, and
                            // checking any other option drops the infinite one; for example,
                            // [infinite] then A gives [A].
                            if (item == defaultOption) {
                                selectedOptions.clear()
                            } else {
                                defaultOption?.let { selectedOptions.remove(defaultOption) }
                            }
                            selectedOptions.add(item)
                            commitSelection()
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // onBindViewHolder casts this root view to CompoundButton, so the layout's root must
            // be one.
            return object :
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_adv_filter_enum, parent, false)) {}
        }

    }
}
