/*
 * Shows address entries in a list, one row per AddressEntry with its name, address and a formatted
 * distance. The adapter reads directly from the datas list it is given, so a caller changes that
 * list and then notifies the adapter. onBindItem gives the first row's marker its own drawable and
 * shows or hides the marker according to showPoint, adjusting the title padding to match. A tap on
 * a row goes to the optional listener along with the entry and its position.
 */
package com.ralrevel.toc.module.baidumap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.ralrevel.toc.module.baidumap.bean.AddressEntry
import com.ralrevel.toc.module.baidumap.utils.GeoUtils
import com.ralrevel.toc.module.order.MyOrderBasicAdapter
import com.branerio.imui.ui.singleClick
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundDrawable

class BaiduMapAddressAdapter(
    val context: Context,
    val datas: MutableList<AddressEntry>,
    var showPoint: Boolean = true
) :
    MyOrderBasicAdapter<BaiduMapAddressAdapter.ViewHolder>() {
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var container = convertView
        var tagView: TextView = convertView.findViewById(R.id.tv_cy)
        var titleView: TextView = convertView.findViewById(R.id.txt_title)
        var subtitleView: TextView = convertView.findViewById(R.id.txt_subtitle)
        var disView: TextView = convertView.findViewById(R.id.txt_dis)
    }

    /**
     * When this is null, row taps are ignored.
     */
    var listener: OnAddressClickListener? = null

    override fun getDataCount(): Int {
        return datas.size
    }

    override fun onBindItem(holder: ViewHolder, position: Int) {
        val data = datas[position]
        // Position 0 gets the orange circle drawable and every other row gets the other one, so
        // only the first row's marker stands out.
        holder.tagView.backgroundDrawable = if (position == 0) context.resources.getDrawable(R.drawable.circle_8dp_ff6600) else context.resources.getDrawable(R.drawable.circle_d)
        // A null distance is formatted as 0.0 instead of being left blank.
        holder.disView.text = GeoUtils.formatDistance(data.distance ?: 0.0)
        holder.titleView.text = data.addressName
        holder.subtitleView.text = data.address
        // The handler is set again on each bind, so it always uses the entry and position this
        // holder currently shows.
        holder.container.singleClick {
            listener?.onAddressClick(data, position)
        }
        // Without the marker, the title has 15dp of padding on both sides. With the marker, the
        // left padding drops to 10dp.
        if (!showPoint) {
            holder.tagView.visibility = View.GONE
            holder.titleView.setPadding(holder.titleView.context.dip(15), 0, holder.titleView.context.dip(15), 0)
        } else {
            holder.tagView.visibility = View.VISIBLE
            holder.titleView.setPadding(holder.titleView.context.dip(10), 0, holder.titleView.context.dip(15), 0)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.item_baidumap_address,
            parent, false
        )
        return ViewHolder(v)
    }

    /**
     * Returns the position itself, so each row index yields a distinct value.
     */
    fun getItemType(position: Int): Int {
        return position
    }

    /** Address rows have no swipe layout. */
    override fun getSwipeLayoutResourceId(position: Int): Int = View.NO_ID

    interface OnAddressClickListener {
        fun onAddressClick(data: AddressEntry, position: Int)
    }
}
