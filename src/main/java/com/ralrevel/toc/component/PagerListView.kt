/*
 * Shows a list as pages of grids: the list is cut into slices of rows times columns items, and
 * each slice becomes one page of a ViewPager, drawn by a RecyclerView with a grid layout that does
 * not scroll vertically. Callers set options with the chainable with methods, then call refresh or
 * setData, which builds the page adapter and redraws the row of indicator dots under the pager.
 * Each item is inflated from the item layout and filled through the binder callback with a Holder.
 * The pager takes the height of its tallest page, and an optional empty view can replace the pager
 * and dots.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class PagerListView<T> : LinearLayout, ViewPager.OnPageChangeListener {
    /**
     * Source list, cut into pages by the adapter; null counts as zero pages.
     */
    private var datas: List<T>? = null
    private var binder: ((T, Holder) -> Unit)? = null
    private var emptyView: View? = null

    /**
     * Defaults give 2 × 4 = 8 items per page.
     */
    private var rows: Int = 2
    private var columns: Int = 4

    /**
     * -1 means no item layout has been set, so pages get no item adapter.
     */
    @LayoutRes
    private var itemLayoutRes: Int = -1

    /**
     * -1 means no dot drawable has been set, so no dots are drawn.
     */
    @DrawableRes
    private var indicatorRes: Int = -1
    private val pager: ViewPager
    private val indicatorContainer: LinearLayout
    /**
     * Only holds pixel values: the top and bottom become the dot row's padding, and the left and
     * right become each dot's margins.
     */
    private var indicatorMargins: ViewGroup.MarginLayoutParams

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        // The pager stays hidden until refresh or showData sees a non-empty list.
        pager = MeasuredPager(getContext())
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        pager.visibility = View.GONE

        indicatorContainer = LinearLayout(getContext())
        indicatorContainer.orientation = HORIZONTAL
        val indicatorParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(indicatorContainer, indicatorParams)
        indicatorMargins = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun createIndicator(): View {
        val imageView = ImageView(getContext())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (indicatorRes != -1) imageView.setImageResource(indicatorRes)
        return imageView
    }

    /**
     * Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private fun dpToPx(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return ((dp * density) + 0.5).toInt()
    }

    private fun updateIndicator() {
        // The listener is removed first so repeated calls never register it twice, and it is only
        // added back when dots are drawn.
        pager.removeOnPageChangeListener(this)
        indicatorContainer.removeAllViews()
        if (indicatorRes == -1) return
        val num = pager.adapter?.count ?: 0
        indicatorContainer.setPadding(0, indicatorMargins.topMargin, 0, indicatorMargins.bottomMargin)
        // With zero or one page, no dots are drawn, but the padding above still applies.
        if (num <= 1) return
        for (i in 0 until num) {
            val c = createIndicator()
            // The dot drawable is expected to change with the selected state, marking the current
            // page.
            c.isSelected = i == pager.currentItem
            val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = indicatorMargins.leftMargin
            params.rightMargin = indicatorMargins.rightMargin
            indicatorContainer.addView(c, params)
        }
        pager.addOnPageChangeListener(this)
    }

    fun getViewPager() = pager

    fun withBindViewData(bindViewData: (T, Holder) -> Unit): PagerListView<T> {
        this.binder = bindViewData
        return this
    }

    /**
     * This and the other with setters only store values, which take effect at the next refresh or
     * setData.
     */
    fun withColumns(@IntRange(from = 1) column: Int): PagerListView<T> {
        this.columns = column
        return this
    }

    // Moves the selected indicator to the slot of the new page
    override fun onPageSelected(position: Int) {
        for (i in 0 until indicatorContainer.childCount) {
            val v = indicatorContainer.getChildAt(i)
            if (v.isSelected) {
                // The selected dot is placed at the new page's slot, however far the page moved.
                indicatorContainer.removeView(v)
                indicatorContainer.addView(v, position)
                break
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    fun withDatas(datas: List<T>?): PagerListView<T> {
        this.datas = datas
        return this
    }

    fun withEmptyView(emptyView: View?): PagerListView<T> {
        removeView(this.emptyView)
        this.emptyView = emptyView
        this.emptyView?.visibility = View.GONE
        // The new empty view starts hidden and is added below the pager and the dot row; any
        // earlier one was removed above.
        if (emptyView != null) addView(this.emptyView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun refresh() {
        emptyView?.visibility = View.GONE
        // The dot row is shown even when the list is empty, while the pager stays as it was.
        if (datas != null && datas?.isNotEmpty() == true) pager.visibility = View.VISIBLE
        indicatorContainer.visibility = View.VISIBLE
        // The page index is kept so that the same page can be shown again after the adapter is
        // replaced, if it still exists.
        val noPosition = pager.currentItem
        val adapter = InnerPagerAdapter()
        pager.adapter = adapter
        updateIndicator()
        // E.g. if page 2 was showing and the new data gives 2 pages (indices 0 and 1), 2 > 1, so
        // the call is skipped.
        if (noPosition <= adapter.count - 1) pager.setCurrentItem(noPosition, false)
    }

    fun setData(newDatas: List<T>?) {
        datas = newDatas
        // Once an adapter exists, it is reused: getItemPosition returning POSITION_NONE makes
        // notifyDataSetChanged rebuild every page from the new list.
        if (pager.adapter != null) {
            pager.adapter?.notifyDataSetChanged()
            updateIndicator()
            showData()
        } else {
            refresh()
        }
    }

    fun showData() {
        emptyView?.visibility = View.GONE
        if (datas != null && datas?.isNotEmpty() == true) pager.visibility = View.VISIBLE
        indicatorContainer.visibility = View.VISIBLE
    }

    fun withIndicatorRes(@DrawableRes indicatorRes: Int): PagerListView<T> {
        this.indicatorRes = indicatorRes
        return this
    }

    fun withIndicatorMargins(left: Float, top: Float, right: Float, bottom: Float): PagerListView<T> {
        indicatorMargins.leftMargin = dpToPx(left)
        indicatorMargins.topMargin = dpToPx(top)
        indicatorMargins.rightMargin = dpToPx(right)
        indicatorMargins.bottomMargin = dpToPx(bottom)
        return this
    }

    fun withItemLayoutRes(@LayoutRes itemLayoutRes: Int): PagerListView<T> {
        this.itemLayoutRes = itemLayoutRes
        return this
    }

    fun withRows(@IntRange(from = 1) rows: Int): PagerListView<T> {
        this.rows = rows
        return this
    }

    /**
     * refresh, setData and showData hide this view again.
     */
    fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        pager.visibility = View.GONE
        indicatorContainer.visibility = View.GONE
    }

    private inner class InnerPagerAdapter : PagerAdapter() {

        /**
         * Rounds up: 10 items with 8 per page gives 10 / 8 = 1 plus 1 for the remainder of 2, so 2
         * pages, while 16 items give exactly 2. Rows and columns must be at least 1, as annotated,
         * since their product is a divisor.
         */
        override fun getCount(): Int {
            val size = datas?.size ?: return 0
            val num = rows * columns
            return if (size % num > 0)
                size / num + 1
            else
                size / num
        }

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = RecyclerView(context)
            val num = rows * columns
            val subList: List<T> = datas?.let {
                // Page 1 with 8 per page covers indices 8 to 15, and the last page is cut at the
                // list size, e.g. subList(8, 10) for 10 items.
                val fromIndex = position * num
                val endIndex = (position + 1) * num
                when {
                    endIndex > it.size -> it.subList(fromIndex, it.size)
                    else -> it.subList(fromIndex, endIndex)
                }
            } ?: listOf()
            // Without both an item layout and a binder, the page has no adapter and shows nothing.
            if (itemLayoutRes != -1 && binder != null) recyclerView.adapter = ItemAdapter(subList)
            // Turning off vertical scrolling keeps the grid from scrolling vertically, so each
            // page lays out its whole slice.
            recyclerView.layoutManager = object : GridLayoutManager(context, columns) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            container.addView(recyclerView)
            return recyclerView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any) = POSITION_NONE
    }

    /**
     * Binds one page's slice, so the positions are local to that slice.
     */
    private inner class ItemAdapter(val items: List<T>) : RecyclerView.Adapter<Holder>() {
        override fun onBindViewHolder(holder: Holder, position: Int) {
            binder?.invoke(items[position], holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(itemLayoutRes, parent, false))
        }

        override fun getItemCount() = items.size
    }

    private class MeasuredPager : ViewPager {

        constructor(context: Context) : super(context)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        // Sizes the pager to its tallest page
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Each page is measured with its full width and an unconstrained height, to find the
            // tallest.
            var maxChildHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(
                    widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(0, 0)
                )
                val vH = child.measuredHeight
                if (vH > maxChildHeight) maxChildHeight = vH
            }
            // If no page has height, e.g. before any data, the parent's height spec is used
            // unchanged.
            super.onMeasure(
                widthMeasureSpec, if (maxChildHeight != 0) View.MeasureSpec.makeMeasureSpec(
                    maxChildHeight,
                    View.MeasureSpec.EXACTLY
                ) else heightMeasureSpec
            )
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Caches views by id, so findViewById runs once per id for each holder.
         */
        private val views = SparseArray<View>()

        fun setText(@IdRes id: Int, text: CharSequence?) {
            getView<TextView>(id).text = text
        }

        /**
         * The cast is unchecked, so V must match the real view type at that id, or a
         * ClassCastException follows when the result is used.
         */
        fun <V : View> getView(@IdRes id: Int): V {
            var v = views[id]
            if (v == null) {
                v = itemView.findViewById(id)
                views.put(id, v)
            }
            @Suppress("UNCHECKED_CAST")
            return v as V
        }

        /**
         * Same as setText, but returns the holder so calls can be chained.
         */
        fun setTextAt(@IdRes id: Int, text: CharSequence): Holder {
            getView<TextView>(id).text = text
            return this
        }

    }

}
