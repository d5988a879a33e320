/*
 * Shows loan records in a list that never ends. getItemCount reports Int.MAX_VALUE, and
 * onBindViewHolder wraps each position back onto the records with a modulo, so the rows repeat for
 * as long as the list scrolls. setData must hand over a non-empty list before the first bind.
 * Otherwise the !! dereference or the modulo by zero throws.
 */
package com.ralrevel.toc.component.carloan

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getColorCompat
import com.privetor.activity.R
import com.privetor.data.carloan.CarloanRecordInfo

internal class AutoPollAdapter(private val mContext: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<AutoPollAdapter.ViewHolder>() {

    /**
     * 真实的数据源
     */
    private var records: List<CarloanRecordInfo>? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The modulo maps the endless positions onto the real records. For example, with 3
        // records, position 7 gives 7 % 3 = 1, the second record.
        val info = records!![position % records!!.size]
        val span = SpannableString(info.loanInfo)
        // Colours loanInfo from character index 4 up to, but not including, the first "万".
        // loanInfo must contain "万" at index 4 or later. Otherwise setSpan gets an end before its
        // start and throws.
        span.setSpan(ForegroundColorSpan(mContext.getColorCompat(R.color.yellow_ff9702)), 4, info.loanInfo.indexOf("万"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.cityView.text = info.cityName
        holder.telView.text = info.tel
        holder.priceView.text = span
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_carloan_record, parent, false)
        return ViewHolder(view)
    }

    fun setData(mData: List<CarloanRecordInfo>) {
        this.records = mData
        // Rebinds every visible row, because the row count stays Int.MAX_VALUE and gives no change
        // to diff against.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        val cityView: TextView = itemView.findViewById<View>(com.caltevio.activity.R.id.tv_city) as TextView
        val telView: TextView = itemView.findViewById<View>(com.caltevio.activity.R.id.tv_tel) as TextView
        val priceView: TextView = itemView.findViewById<View>(com.caltevio.activity.R.id.tv_price) as TextView

    }

}
