/*
 * Flattens a list of new-energy car series into one ListView list in which a brand-group header
 * row comes before each run of series. buildItems runs once from init and again on each updateData
 * call. It fills items, the rows in display order, and letterPositions, which maps the first
 * letter of each group to the index of its first header, so that a side index can jump there
 * through getPositionForSection. getView inflates or recycles one of two row layouts, chosen by
 * each row's type, and header rows are reported as disabled so they cannot be clicked.
 */
package com.ralrevel.toc.module.newEnergy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.privetor.activity.R
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.privetor.application.Car300Application

import app.extensions.loadRadius
import app.extensions.setVisible

import org.jetbrains.anko.dip

class NewEnergySeriesAdapter(private val fragment_: Fragment, data: List<NewEnergyListInfo.ListsInfo>) :
    BaseAdapter() {
    /**
     * Rows in display order: a header holds the group name as a String, and a series row holds its
     * ListsInfo.
     */
    private val items = ArrayList<ListItem>()
    /**
     * Maps a first letter to the list index of the first header that starts with it; it is cleared
     * and rebuilt together with items.
     */
    private val letterPositions = HashMap<Any?, Int>()
    private val inflater: LayoutInflater = LayoutInflater.from(fragment_.activity)
    /**
     * Only consecutive changes in brandGroup start a new header, so the input should already be
     * sorted by group. For example, groups A, A, B give the items [A header, series, series, B
     * header, series] and the letterPositions {A: 0, B: 3}. Each brandGroup must be non-empty,
     * because substring(0, 1) throws on an empty string.
     */
    private fun buildItems(data: List<NewEnergyListInfo.ListsInfo>) {
        var lastLetter = ""
        for (item in data) {
            val initial = item.brandGroup
            if (initial != lastLetter) {
                val firstLetter = initial.substring(0, 1)
                // A letter keeps the index of its first header, so two groups that share a first
                // letter both jump to the earlier one.
                if (letterPositions.isEmpty() || !letterPositions.containsKey(firstLetter)) letterPositions[firstLetter] =
                    items.size
                items.add(ListItem(initial, TYPE_CATEGORY))
                lastLetter = initial
            }
            items.add(ListItem(item, TYPE_SERIES))
        }
    }

    /**
     * An unknown letter maps to 0, the top of the list, and not to -1.
     */
    fun getPositionForSection(s: String): Int {
        return letterPositions[s] ?: 0
    }

    fun updateData(data: List<NewEnergyListInfo.ListsInfo>) {
        items.clear()
        letterPositions.clear()
        buildItems(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any? {
        // Out-of-range positions give null, which the series branch of getView skips through the
        // ?.run call.
        return if (position in 0 until count) items[position].value else null
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions count as headers, so isEnabled reports them as not clickable.
        return if (position in 0 until count) items[position].type else TYPE_CATEGORY
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) != TYPE_CATEGORY
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        return when (getItemViewType(position)) {
            TYPE_CATEGORY -> {
                // ListView only hands back a recycled view of the same type, since there are two
                // view types, so a header view never reaches the series branch here.
                val view = convertView ?: inflater.inflate(R.layout.item_new_energy_category, null)
                val tvCategoryTitle = view.findViewById<View>(R.id.tv_categoryTitle) as TextView
                val letter = getItem(position) as String?
                if (letter != null) {
                    tvCategoryTitle.text = letter
                    // The header is forced to 30dp high. The context falls back from activity, to
                    // context, to the application, so the call still works after the fragment is
                    // detached.
                    tvCategoryTitle.layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (fragment_.activity ?: fragment_.context
                        ?: Car300Application.getInstance()).dip(30))
                }
                view
            }
            TYPE_SERIES -> {
                val view: View
                val holder: ViewHolder
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_new_energy_series_list, null)
                    holder = ViewHolder().apply {
                        nameView = view.findViewById<View>(com.caltevio.activity.R.id.tv_name) as TextView
                        priceView = view.findViewById<View>(com.caltevio.activity.R.id.tv_price) as TextView
                        mileView = view.findViewById<View>(R.id.tv_mile) as TextView
                        iconView = view.findViewById<View>(com.caltevio.activity.R.id.iv_icon) as ImageView
                        lineView = view.findViewById(com.ralrevel.gdmm.R.id.line)
                    }
                    view.tag = holder
                } else {
                    view = convertView
                    holder = convertView.tag as ViewHolder
                }
                // The cast holds because getItemViewType already showed that this position holds a
                // ListsInfo.
                getItem(position)?.run {
                    this as NewEnergyListInfo.ListsInfo
                    holder.nameView!!.text = seriesName
                    holder.priceView!!.text = priceRange
                    holder.mileView!!.text = fuelAndEndurance
                    // With no image URL, a plain placeholder drawable is shown; otherwise the
                    // image is loaded with 6-unit rounded corners.
                    if (image.isNullOrEmpty()) {
                        holder.iconView!!.setImageResource(R.drawable.button_6dp_f5f5f5)
                    } else {
                        holder.iconView!!.loadRadius(image, 6f)
                    }
                    holder.lineView!!.setVisible(getItemViewType(position) != TYPE_CATEGORY)
                }
                view
            }
            else -> convertView
        }
    }

    private class ListItem(var value: Any, var type: Int)
    private class ViewHolder {
        var nameView: TextView? = null
        var priceView: TextView? = null
        var mileView: TextView? = null
        var iconView: ImageView? = null
        var lineView: View? = null
    }

    companion object {
        /**
         * These values are also the view-type indices that ListView gets, so they must stay within
         * 0 until getViewTypeCount(), which is 2.
         */
        private const val TYPE_CATEGORY = 0
        private const val TYPE_SERIES = 1
    }

    /**
     * The init block runs after the property initializers above it, so items and letterPositions
     * already exist when buildItems fills them.
     */
    init {
        buildItems(data)
    }
}
