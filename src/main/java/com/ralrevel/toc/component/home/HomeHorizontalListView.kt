/*
 * A vertical LinearLayout that places a RecyclerView of items above a short grey track, with an
 * orange thumb that slides as the list scrolls sideways. The caller chains setItemLayout, bindData
 * and setItems, sets the content width with setRange, and then calls setupAdapter. setupAdapter
 * hides the view when there is nothing to show, or else chooses the grid shape and attaches a new
 * ItemAdapter. The scroll listener adds each dx to scrollOffset and turns that sum, against range
 * minus the screen width, into the thumb's width and position.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 *
 * 首页滚动，最多两行
 * 一行最多五个
 *
 */
class HomeHorizontalListView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Horizontal scroll in pixels, summed since the last resetScrollOffset. Only onScrolled and
     * resetScrollOffset change it.
     */
    private var scrollOffset = 0f
    /**
     * Total content width in pixels. onScrolled compares it with screenWidth to decide whether the
     * indicator is needed.
     */
    private var range: Int = 0

    fun setRange(range: Int) {
        this.range = range
    }

    private val recyclerView: RecyclerView
    private lateinit var mainLine: View
    private lateinit var frameLayout: FrameLayout
    @LayoutRes
    private var layoutId = -1
    private var bindViewData: ((T, Holder) -> Unit)? = null
    private var items: List<T>? = null
    private val screenWidth = resources.displayMetrics.widthPixels
    /**
     * Width forced onto every item view. It stays -1 until the two-row mode measures it, and while
     * it is -1, binding leaves item widths untouched.
     */
    private var itemWidth: Int = -1

    /**
     * 绑定数据
     */
    fun bindData(bindViewData: (T, Holder) -> Unit): HomeHorizontalListView<T> {
        this.bindViewData = bindViewData
        return this
    }

    fun setItems(items: List<T>?): HomeHorizontalListView<T> {
        this.items = items
        return this
    }

    fun setupAdapter() {
        val items = items
        // A null or empty list hides the whole view, track included.
        if (items.isNullOrEmpty()) {
            hide()
        } else {
            show()
            // More than 10 items use a horizontal grid of 2 rows that scrolls sideways. Up to 10
            // items use a vertical grid of 5 columns, which gives at most two rows of five.
            if (items.size > 10) {
                recyclerView.layoutManager = object : GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                // 需要更新itemView的width
                recyclerView.post(object : Runnable {
                    override fun run() {
                        // Fits five items across the list, rounded to the nearest pixel. For
                        // example, a width of 1082 gives 216.4 + 0.5, which truncates to 216.
                        // notifyDataSetChanged then rebinds the rows so they pick up the width.
                        itemWidth = (recyclerView.width / 5f + 0.5).toInt()
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                })
            } else {
                recyclerView.layoutManager = object : GridLayoutManager(context, 5, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            }
            recyclerView.adapter = ItemAdapter(items)
        }
    }

    private inner class ItemAdapter(val datas: List<T>) : RecyclerView.Adapter<Holder>() {
        override fun onBindViewHolder(holder: Holder, position: Int) {
            bindViewData?.invoke(datas[position], holder)
            if (itemWidth > 0) {
                val itemParams = holder.itemView.layoutParams
                itemParams.width = itemWidth
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // layoutId must be set through setItemLayout before the adapter creates views, or
            // inflation gets -1.
            return Holder(LayoutInflater.from(context).inflate(layoutId, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }
    }

    fun setItemLayout(@LayoutRes layoutId: Int): HomeHorizontalListView<T> {
        this.layoutId = layoutId
        return this
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Caches views by id, so findViewById runs at most once per id for each holder.
         */
        private val views = SparseArray<View>()
        fun <V : View> getView(@IdRes id: Int): V {
            var view: View? = views.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                views.put(id, view)
            }
            // The cast is unchecked, so a wrong V only fails where the caller uses the result.
            return view as V
        }

        fun setText(@IdRes id: Int, text: CharSequence): Holder {
            getView<TextView>(id).text = text
            return this
        }
    }

    /**
     * Call this when the list goes back to its start, so the thumb works out its position from
     * zero again.
     */
    fun resetScrollOffset() {
        scrollOffset = 0f
    }

    init {
        orientation = VERTICAL
        recyclerView = recyclerView {
            overScrollMode = View.OVER_SCROLL_NEVER
            // frameLayout and mainLine are assigned later in init. The listener only reads them
            // once a scroll happens, after construction.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // 移动center line
                    super.onScrolled(recyclerView, dx, dy)
                    // Horizontal distance that can be scrolled. For example, a range of 1800 on a
                    // 1080 screen gives 720. Zero or less means the content fits, so the track is
                    // hidden.
                    val scrollRange = range - screenWidth
                    if (scrollRange <= 0) {
                        // 不用滚动 mainLine
                        frameLayout.hide()
                        return
                    }
                    frameLayout.show()
                    mainLine.apply {
                        val layoutParams = layoutParams
                        // The thumb is sized to the visible share of the content. With a 126 px
                        // track, it gets 1080 × 126 / 1800 = 75 px.
                        layoutParams.width = screenWidth * frameLayout.layoutParams.width / range
                        this.layoutParams = layoutParams
                    }
                    scrollOffset += dx
                    // Scroll progress from 0 to 1. For example, an offset of 360 out of 720 gives
                    // 0.5.
                    val progress = (scrollOffset) / scrollRange
                    // Moves the thumb along the track's free space. With the numbers above, 0.5 ×
                    // (126 − 75) = 25.5 px.
                    mainLine.translationX = progress * (frameLayout.layoutParams.width - mainLine.layoutParams.width)
                }
            })
        }
        // The list is added before frameLayout, so the indicator sits underneath it.
        recyclerView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        frameLayout = frameLayout {
            background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_e5e5e5)!!
            mainLine = view {
                background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_ff6600)!!
            }
            // Starting thumb size of 25 × 3 dp. onScrolled replaces the width on the first scroll.
            mainLine.layoutParams = FrameLayout.LayoutParams(dip(25), dip(3))

        }
        // Track of 42 × 3 dp, centred, 8 dp below the list. onScrolled reads this width in pixels
        // for its calculations.
        frameLayout.layoutParams = LinearLayout.LayoutParams(dip(42), dip(3)).apply {
            topMargin = dip(8)
            gravity = Gravity.CENTER_HORIZONTAL
        }

    }

}
