/*
 * Feeds a list view with a fuel-station screen: a filter bar row first, then one row per store,
 * then possibly a no-more row and a transparent placeholder row. setItems and addItems replace or
 * extend the store list, then recompute hasMore, the placeholder height and the row count, in that
 * order, before refreshing. Row heights are measured once at construction by inflating each
 * layout. The filter row's three spinners forward their state changes to listener, and on every
 * bind they copy text and tag from the spinners given to setFilterSpinners.
 */
package com.ralrevel.toc.module.find

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.extensions.loadImage
import app.extensions.setThrottledClickListener
import com.privetor.activity.R
import com.privetor.adapter.binder.ItemSource
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.component.refresh.RefreshLayout
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.module.find.bean.XiaoJuOilStoreBean
import com.ralrevel.toc.module.find.oil.XiaoJuOilHelper
import com.ralrevel.toc.module.find.widget.CarSpinner
import org.jetbrains.anko.dip

/**
 * refreshLayout is used only for its context.
 */
class OilStoreAdapter(refreshLayout: RefreshLayout) : BaseAdapter(), ItemSource<OilStoreAdapter> {

    /**
     * Callbacks raised from the filter row's spinners and from store rows; all are skipped while
     * listener is null.
     */
    interface OnFilterListener {
        fun onFilterRequested()

        fun onFilterChanged(spinner: CarSpinner, index: Int, checked: Boolean)

        fun onStoreSelected(storeId: String)
    }

    companion object {
        /**
         * View types returned by getItemViewType; there are five, matching getViewTypeCount.
         */
        const val TYPE_FILTER = 0
        const val TYPE_STATION = 1
        const val TYPE_NO_DATA = 2
        const val TYPE_PLACEHOLDER = 3
        const val TYPE_NO_MORE = 4

        /**
         * Index passed to onFilterChanged to say which of the three filter spinners changed.
         */
        const val SPINNER_OIL = 0
        const val SPINNER_BRAND = 1
        const val SPINNER_SORT = 2
    }

    var listener: OnFilterListener? = null

    private val stores = ArrayList<XiaoJuOilStoreBean>()

    private lateinit var context: Context

    /**
     * Row count cached by updateItemCount and returned by getCount.
     */
    private var itemCount: Int = 0
    /**
     * True when the most recent batch held at least 20 items.
     */
    private var hasMore: Boolean = false
    /**
     * Height left over after the filter bar and store rows; negative when the rows overflow the
     * list area.
     */
    private var placeholderHeight: Int = 0

    private var stationItemHeight: Int = 0
    private var noDataItemHeight: Int = 0
    private var nomoreItemHeight: Int = 0
    private var filterTopHeight: Int = 0

    /**
     * Spinners supplied from outside; their value and tag are mirrored into the filter row's
     * spinners on bind.
     */
    private var oilFilter: CarSpinner? = null
    private var brandFilter: CarSpinner? = null
    private var sortFilter: CarSpinner? = null
    /**
     * Spinners found in the filter row most recently bound.
     */
    private var oilTypeSpinner: CarSpinner? = null
    private var proTypeSpinner: CarSpinner? = null
    private var sortTypeSpinner: CarSpinner? = null

    init {
        // context is lateinit and must be set before measureItemHeights inflates layouts with it.
        context = refreshLayout.context
        measureItemHeights()
    }

    override fun setItems(list: List<*>) {
        stores.clear()
        stores.addAll(list as List<XiaoJuOilStoreBean>)
        // hasMore must be set first because computeListAreaHeight reads it, and updateItemCount
        // reads the placeholder height.
        hasMore = hasFullPage(list.size)
        computePlaceholderHeight()
        updateItemCount()
        notifyDataSetChanged()
    }

    override fun addItems(list: List<*>) {
        stores.addAll(list as List<XiaoJuOilStoreBean>)
        // hasMore is judged from the new batch's size, not the total, so a short final page ends
        // paging.
        hasMore = hasFullPage(list.size)
        computePlaceholderHeight()
        updateItemCount()
        notifyDataSetChanged()
    }

    override fun getItems(): List<XiaoJuOilStoreBean> = stores

    override fun notifyChanged() {
        notifyDataSetChanged()
    }

    override fun getDataSource() = this

    override fun getViewTypeCount(): Int {
        return 5
    }

    override fun getCount() = itemCount

    /**
     * With 3 stores: position 0 is the filter, 1 to 3 are stations, 4 is no-more and 5 is the
     * placeholder. With no stores, every position past 0 is the no-data row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_FILTER
        }
        if (stores.isEmpty()) {
            return TYPE_NO_DATA
        }
        if (position == stores.size + 1) {
            return TYPE_NO_MORE
        }
        if (position == stores.size + 2) {
            return TYPE_PLACEHOLDER
        }
        return TYPE_STATION
    }

    override fun getItem(position: Int): XiaoJuOilStoreBean {
        return stores[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n,InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return when (getItemViewType(position)) {
            TYPE_FILTER -> {
                // The filter bar must be bound before syncing, so that the spinner fields point at
                // this row's views.
                val v = ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_xiaoju_filiter_top_view, position)
                bindFilterBar(v.itemView)
                syncFilterSpinners()
                v.itemView
            }

            TYPE_NO_DATA -> {
                val v = ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_xiaoju_no_data, position)
                // Sized to fill the area below the filter bar.
                v.itemView.layoutParams.height = computeNoDataHeight()
                v.itemView
            }

            TYPE_NO_MORE -> {
                // Inflates a new view on each call instead of reusing convertView.
                val view = LayoutInflater.from(context).inflate(R.layout.item_nomore, parent, false)
                view
            }

            TYPE_PLACEHOLDER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_xiaoju_transparent_placeholder, parent, false)
                view.findViewById<TextView>(R.id.txt_holder)
                        .layoutParams.height = placeholderHeight
                view
            }

            else -> {
                val v = ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_xiaoju_station, position)
                // Store index is position minus one because row 0 is the filter bar.
                bindStoreItem(position - 1, v.itemView)
                v.itemView
            }
        }
    }

    fun setFilterSpinners(oil: CarSpinner, brand: CarSpinner, sort: CarSpinner) {
        this.oilFilter = oil
        this.brandFilter = brand
        this.sortFilter = sort
    }

    /**
     * 20 is the batch size at or above which another page is assumed to exist.
     */
    private fun hasFullPage(count: Int) = count >= 20

    private fun bindStoreItem(position: Int, view: View?) {
        val size = stores.size
        // An out-of-range index or a null view leaves the row unbound.
        if (position >= 0 && size > position && view != null) {
            val data = stores[position]
            loadImage(view.findViewById(R.id.img_icon), data.storeLogo, R.drawable.faxian_icon_jyzlogo)
            view.findViewById<TextView>(R.id.txt_name).text = data.storeName
            view.findViewById<TextView>(com.caltevio.activity.R.id.txt_real_price).text = data.storePrice
            view.findViewById<TextView>(R.id.txt_old_price).text = data.cityPrice
            // Draws the old price with a strike-through.
            view.findViewById<TextView>(R.id.txt_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            view.findViewById<TextView>(R.id.txt_address).text = data.address
            val disText = data.distance
            if (disText.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.txt_dis).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.txt_dis).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_dis).text = data.distance
            }
            val huiText = data.huiLabels
            if (huiText.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.txt_extra).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.txt_extra).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_extra).text = data.huiLabels
            }
            // The whole row and its btn_go button both log the same tracking event and report the
            // same storeId.
            view.setThrottledClickListener {
                EventTracker.trackSimpleEvent("进入小桔加油界面", "来源", "用车页加油列表")
                listener?.onStoreSelected(data.storeId)
            }
            view.findViewById<View>(R.id.btn_go)
                    .setThrottledClickListener {
                        EventTracker.trackSimpleEvent("进入小桔加油界面", "来源", "用车页加油列表")
                        listener?.onStoreSelected(data.storeId)
                    }
        }
    }

    /**
     * Example: list area 1380 px, stationItemHeight 300 px, dip(32) = 96 px, three stores with one
     * lacking huiLabels: rows total 300 + 300 + 204 = 804, so placeholderHeight is 576.
     */
    private fun computePlaceholderHeight() {
        // 1.列表区域高度
        val listAreaHeight = computeListAreaHeight()
        // 2.item高度累加
        var itemsHeight = 0
        for (item in stores) {
            // Rows without huiLabels hide txt_extra, so they are counted shorter by the dip(32)
            // amount than the measured full row.
            itemsHeight += if (item.huiLabels.isNullOrEmpty()) stationItemHeight - context.dip(32) else stationItemHeight
        }
        // 3.占位元素高度
        placeholderHeight = listAreaHeight - itemsHeight
    }

    private fun updateItemCount() {
        // Zero rows hides everything, including the filter bar.
        if (AppCheckManager.appCheckEnabled || !XiaoJuOilHelper.isXiaojuOilEnabled()) {
            itemCount = 0
        } else {
            if (stores.size == 0) {
                // Filter bar plus the no-data row.
                itemCount = 2
            } else {
                val still = stores.size + 1
                val needPlaceholder = placeholderHeight > 0
                // With 3 stores still is 4; no hasMore and positive placeholder gives 6 (no-more
                // and placeholder), hasMore and positive gives 5, hasMore and none gives 4, and
                // neither gives 5 (no-more only).
                itemCount = when {
                    (hasMore) and needPlaceholder -> still + 1
                    (!hasMore) and needPlaceholder -> still + 2
                    !needPlaceholder and hasMore -> still
                    else -> still + 1

                }
            }
        }
    }

    private fun computeListAreaHeight(): Int {
        val screenHeight = UiUtils.getScreenHeight(context)
        // Without more pages the no-more row is also subtracted, so the placeholder leaves room
        // for it.
        val listAreaHeight = if (hasMore) {
            screenHeight - context.dip(50f) - filterTopHeight - context.dip(60f)
        } else {
            screenHeight - context.dip(50f) - filterTopHeight - nomoreItemHeight - context.dip(60f)
        }
        return listAreaHeight
    }

    /**
     * Same as the list area when hasMore is true; it never subtracts the no-more row.
     */
    private fun computeNoDataHeight(): Int {
        val screenHeight = UiUtils.getScreenHeight(context)
        return screenHeight - context.dip(50f) - filterTopHeight - context.dip(60f)
    }

    @SuppressLint("InflateParams")
    private fun measureViewHeight(context: Context, layoutId: Int): Int {
        // Inflating with a null parent ignores the root's layout params, and UNSPECIFIED specs
        // yield the layout's natural height.
        val v = LayoutInflater.from(context).inflate(layoutId, null)
        v.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return v.measuredHeight
    }

    private fun measureItemHeights() {
        stationItemHeight = measureViewHeight(context, R.layout.item_xiaoju_station)
        noDataItemHeight = measureViewHeight(context, R.layout.item_xiaoju_no_data)
        nomoreItemHeight = measureViewHeight(context, R.layout.item_nomore)
        filterTopHeight = measureViewHeight(context, R.layout.item_xiaoju_filiter_top_view)
    }

    private fun bindFilterBar(view: View?) {
        view?.setThrottledClickListener { listener?.onFilterRequested() }
        // Each spinner's stateListener calls onFilterRequested before onFilterChanged, passing its
        // own SPINNER_ index.
        oilTypeSpinner = view?.findViewById<CarSpinner>(R.id.filtrate_oil_type)?.apply {
            stateListener = { checked ->
                listener?.onFilterRequested()
                listener?.onFilterChanged(this, SPINNER_OIL, checked)
            }
        }
        proTypeSpinner = view?.findViewById<CarSpinner>(R.id.filtrate_pro_type)?.apply {
            stateListener = { checked ->
                listener?.onFilterRequested()
                listener?.onFilterChanged(this, SPINNER_BRAND, checked)
            }
        }
        sortTypeSpinner = view?.findViewById<CarSpinner>(R.id.filtrate_sort_type)?.apply {
            stateListener = { checked ->
                listener?.onFilterRequested()
                listener?.onFilterChanged(this, SPINNER_SORT, checked)
            }
        }
    }

    /**
     * Copies only from spinners already passed to setFilterSpinners; a null on either side skips
     * that pair.
     */
    private fun syncFilterSpinners() {
        oilFilter?.let { oil ->
            oilTypeSpinner?.setText(oil.getValue())
            oilTypeSpinner?.tag = oil.tag
        }
        brandFilter?.let { brand ->
            proTypeSpinner?.setText(brand.getValue())
            proTypeSpinner?.tag = brand.tag
        }
        sortFilter?.let { sort ->
            sortTypeSpinner?.setText(sort.getValue())
            sortTypeSpinner?.tag = sort.tag
        }
    }
}
