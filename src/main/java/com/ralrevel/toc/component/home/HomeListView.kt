/*
 * A vertical section that shows a title, a description, a divider line and a non-scrolling grid of
 * items. The chained setters only store values. render() or setData() applies them, hiding the
 * whole section when the list is null or empty. The grid adapter is built from the stored item
 * layout, span count and binder, so these must be set before the first render() or setData() call.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.RBAdapter
import app.extensions.hide
import app.extensions.show

class HomeListView<T> : LinearLayout, IHomeListComponent<T> {


    private val titleView: TextView
    private val descView: TextView
    private val recyclerView: RecyclerView
    private val lineView: View

    private var datas: List<T>? = null
    private var converter: ItemBinder<T>? = null
    private var spanCount: Int = 2
    private var title: CharSequence? = null
    private var desc: CharSequence? = null
    /**
     * -1 means no item layout has been set, and render() skips building the grid while it stays
     * -1.
     */
    @LayoutRes
    private var itemLayout: Int = -1


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The section layout is inflated into this view itself, so the child lookups below search this
     * layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_layout_home_list, this, true)
        titleView = findViewById(com.caltevio.activity.R.id.tv_title)
        descView = findViewById(com.caltevio.activity.R.id.tv_desc)
        recyclerView = findViewById(com.caltevio.activity.R.id.recycler_view)
        lineView = findViewById(R.id.line)

        spanCount = 2
        itemLayout = -1
    }

    override fun setDatas(datas: List<T>?): HomeListView<T> {
        this.datas = datas
        return this
    }

    override fun setSpanCount(spanCount: Int): HomeListView<T> {
        this.spanCount = spanCount
        return this
    }


    override fun setTitleText(title: CharSequence?): HomeListView<T> {
        this.title = title
        return this
    }


    override fun setDescText(desc: CharSequence?): HomeListView<T> {
        this.desc = desc
        return this
    }


    override fun setConverter(converter: ItemBinder<T>?): HomeListView<T> {
        this.converter = converter
        return this
    }


    override fun setItemLayout(@LayoutRes itemLayout: Int): HomeListView<T> {
        this.itemLayout = itemLayout
        return this
    }


    /**
     * The description is shown only when the title is non-empty; its own text does not decide
     * this. With an empty title, both views keep the visibility set in the layout.
     */
    override fun render() {
        if (datas == null || datas!!.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        titleView.text = title
        descView.text = desc

        if (!title.isNullOrEmpty()) {
            show(titleView)
            show(descView)
        }
        // Each call builds a new adapter and layout manager, replacing the earlier ones.
        if (itemLayout != -1) {
            initRecyclerView()
        }
    }

    /**
     * The divider is shown at once, not when render() runs.
     */
    override fun showLine():HomeListView<T>{
        show(lineView)
        return this
    }

    private fun initRecyclerView() {
        // Vertical scrolling is turned off, so the grid does not scroll by itself.
        recyclerView.layoutManager = object : GridLayoutManager(context, spanCount) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // The list is copied into a new mutable list, and a null list becomes an empty one.
        recyclerView.adapter = RBAdapter<T>(context, datas?.toMutableList() ?: mutableListOf(), itemLayout).setBindListener(converter)
    }

    /**
     * A null decoration is ignored. Decorations add up with each call.
     */
    override fun addItemDecoration(decoration: RecyclerView.ItemDecoration?): HomeListView<T> {
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration)
        }
        return this
    }


    /**
     * Unlike render(), this creates the adapter only when none exists and then pushes the new list
     * into it, so repeated calls update the same adapter.
     */
    override fun setData(datas: List<T>?) {
        this.datas = datas
        if (this.datas == null || this.datas!!.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        titleView.text = title
        descView.text = desc

        if (!title.isNullOrEmpty()) {
            show(titleView)
            show(descView)
        }
        if (recyclerView.adapter == null) {
            initRecyclerView()
        }
        // The cast fails if another adapter type was put on the view through getRecyclerView().
        val adapter = recyclerView.adapter as RBAdapter<T>
        adapter.setItems(this.datas)
    }


    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    override fun getTitleView(): TextView {
        return titleView
    }


    /**
     * Only the view text changes, not the stored title, so a later render() or setData() puts the
     * stored title back.
     */
    fun setTitle(title: String?) {
        titleView.text = title
        if (!title.isNullOrEmpty()) {
            show(titleView)
            show(descView)
        }
    }

    fun setDesc(desc: String?) {
        descView.text = desc
    }

}
