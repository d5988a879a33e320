/*
 * Shows a looping carousel of promoted dealers followed by one invest page, with a page counter
 * and a row of dots. setPromoteDealerInfo supplies the data, and the adapter adds a wrap-around
 * copy at each end. For n dealers there are n+3 pages: page 0 copies the invest page at n+1, and
 * page n+2 copies the first dealer at page 1. When a scroll settles on a copy, the page callback
 * jumps without animation to the real page. A handler task advances one page every 3 s and is
 * started or stopped by window focus, attach, detach, dragging and new data.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.ralrevel.toc.data.home_v2.PromoteDealerInfo
import com.ralrevel.toc.data.home_v2.PromoteDealerInfo.DealerInfo
import app.extensions.NumberUtils

import app.extensions.hide

import app.extensions.loadCircle

import app.extensions.setThrottledClickListener

import app.extensions.show

import org.jetbrains.anko.dip

class ShopRecommendView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defAttriSet: Int = 0
) : LinearLayout(context, attributeSet, defAttriSet) {

    /**
     * Receives the link of the tapped page: investClicked for the invest page, dealerClicked for a
     * dealer page.
     */
    interface ShopClickListener {
        fun investClicked(url: String)

        fun dealerClicked(url: String)
    }

    private lateinit var vp2: ViewPager2
    private lateinit var currentPos: TextView
    private lateinit var totalCount: TextView
    private lateinit var llContainer: LinearLayout
    private val TYPE_DEFAULT = 1
    private val TYPE_DEALER = 2
    /**
     * Number of wrap-around copy pages, one at each end of the real pages.
     */
    private val extraPages = 2
    private var promoteInfo = PromoteDealerInfo()
    private var dealerList = ArrayList<DealerInfo>()
    /**
     * Last selected page, read when scrolling goes idle to decide whether to jump off a copy page.
     */
    private var currentPosition: Int = 0
    private var listener: ShopClickListener? = null

    /**
     * Handler() binds to the looper of the thread that creates it, so the view must be built on a
     * thread with a looper, such as the main thread.
     */
    private val handler = Handler()
    private val autoScrollTask: Runnable = object : Runnable {
        override fun run() {
            // Only moves forward; looping comes from the copy pages and the jump made on idle.
            vp2.setCurrentItem(vp2.currentItem + 1)
            handler.postDelayed(this, 3000)
        }
    }
    private val dotViews = ArrayList<ImageView>()

    private fun buildDots() {
        llContainer.removeAllViews()
        dotViews.clear()
        // The range is inclusive, so n dealers give n+1 dots, one for each dealer and one for the
        // invest page, matching the total count text.
        for (i in 0..dealerList.size) {
            val imageView = ImageView(context)
            val layoutParams = LayoutParams(context.dip(5), context.dip(5))
            layoutParams.setMargins(5, 5, 5, 0)
            imageView.layoutParams = layoutParams
            llContainer.addView(imageView)
            dotViews.add(imageView)
        }
        updateDots(0)
    }

    private fun startAutoScroll() {
        // Removing first means at most one auto-scroll post is pending, however often this is
        // called.
        stopAutoScroll()
        handler.postDelayed(autoScrollTask, 3000)
    }

    private fun initViews() {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_shop_recommend, this, true)
        currentPos = rootView.findViewById(R.id.tv_current_pos)
        totalCount = rootView.findViewById(R.id.tv_total_count)
        vp2 = rootView.findViewById(R.id.vp2)
        llContainer = rootView.findViewById(R.id.ll_container)
        setupAdapter()
    }

    private fun setupAdapter() {
        vp2.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemViewType(position: Int): Int {
                // itemCount - extraPages equals n+1, the real invest page; it and its copy at page
                // 0 use the default layout. With n=3 the invest layout is at pages 0 and 4, and
                // dealers are at pages 1–3 and 5.
                if (position == 0 || position == itemCount - extraPages) return TYPE_DEFAULT
                return TYPE_DEALER
            }

            override fun getItemCount(): Int {
                // An empty list gives a single invest page with no copies.
                return if (dealerList.size > 0) {
                    dealerList.size + extraPages + 1
                } else {
                    1
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return if (viewType == TYPE_DEFAULT) {
                    val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_shop_recommend_default, parent, false)
                    InvestViewHolder(itemView)
                } else {
                    val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_shop_recommend_item, parent, false)
                    DealerViewHolder(itemView)
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Page p shows dealer p-1, and the trailing copy page n+2 is pinned to dealer 0 so
                // it matches page 1. The index is only read on dealer pages.
                var pos = position - 1
                if (position == dealerList.size + extraPages || pos < 0) {
                    pos = 0
                }
                if (holder is InvestViewHolder) {
                    val investInfo = promoteInfo.investInfo
                    // The listener is set again on every bind because holders are reused across
                    // pages.
                    setThrottledClickListener(holder.itemView) {
                        listener?.investClicked(investInfo.link)
                    }
                    holder.titleView.text = investInfo.title.ifEmpty { "虚位以待" }
                    holder.subtitleView.text = investInfo.subtitle.ifEmpty { "期待更多的车商加入" }
                } else if (holder is DealerViewHolder) {
                    val dealerInfo = dealerList[pos]
                    setThrottledClickListener(holder.itemView) {
                        listener?.dealerClicked(dealerInfo.link)
                    }
                    holder.avatarView.loadCircle(dealerInfo.headImg, R.drawable.img_head_portrait_user)
                    holder.shopNameView.text = dealerInfo.name
                    val address = dealerInfo.address
                    if (address.isEmpty()) {
                        holder.cityView.hide()
                        holder.cityTitleView.hide()
                    } else {
                        holder.cityView.show()
                        holder.cityTitleView.show()
                        holder.cityView.text = address
                    }
                    val saleCarCount = dealerInfo.saleCarCount
                    // A count that parses to a negative number shows zero; any other count shows
                    // the original string.
                    if (NumberUtils.parseInt(saleCarCount) >= 0) {
                        holder.saleCountView.text = "$saleCarCount" + "辆"
                    } else {
                        holder.saleCountView.text = "0辆"
                    }
                    // Three-column grid with vertical scrolling turned off.
                    val layoutManager = object : GridLayoutManager(context, 3) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    holder.picList.layoutManager = layoutManager
                    val imgList = dealerInfo.carImg
                    // This adds to the dealer's own list, so the grid always has at least one
                    // cell, and later binds see a non-empty list.
                    if (imgList.isEmpty()) imgList.add("")
                    holder.picList.adapter = RPAdapter<String>(context)
                        .setLayoutId(R.layout.layout_shop_recommend_car_item)
                        .setDataList(imgList).setBindListener(CarImageBinder)
                    // Touches on the picture grid are handled by the item view
                    holder.picList.setOnTouchListener { _, event ->
                        holder.itemView.onTouchEvent(event)
                    }
                }
            }
        }
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Restarts the auto-scroll paused by a drag and resets its 3 s timer after
                        // each settled page.
                        startAutoScroll()
                        // Jump from the wrap-around pages back to their real counterparts
                        if (currentPosition == 0) {
                            // With n=3, settling on page 0 jumps to invest page 4, and settling on
                            // page 5 jumps to dealer page 1.
                            vp2.setCurrentItem(dealerList.size + 1, false)
                        } else if (currentPosition == dealerList.size + extraPages) {
                            vp2.setCurrentItem(1, false)
                        }
                    }

                    // A user drag pauses auto-scroll until scrolling goes idle again.
                    ViewPager2.SCROLL_STATE_DRAGGING -> stopAutoScroll()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                updatePageIndicator(position)
            }
        })
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
    }

    private fun updatePageIndicator(position: Int) {
        // Copy pages show the number of the page they copy, so the counter stays within 1..n+1.
        // With n=3, page 0 shows 4 and page 5 shows 1.
        val displayPosition = when (position) {
            0 -> dealerList.size + 1
            dealerList.size + extraPages -> 1
            else -> position
        }
        currentPos.text = "$displayPosition"
        // The display number minus one gives the dot index, which lies in 0..n.
        updateDots((displayPosition - 1) % (dealerList.size + 1))
    }

    private fun updateDots(selectedPosition: Int) {
        for (i in dotViews.indices) {
            val dot = dotViews[i]
            // Dots are compared by identity with the selected one, so only that dot gets the
            // focused drawable.
            if (dot == dotViews[selectedPosition]) {
                dot.setImageResource(R.drawable.home_shop_recommend_dots_focused)
            } else {
                dot.setImageResource(R.drawable.home_shop_recommend_dots_unfocused)
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Auto-scroll runs only while the window has focus.
        if (hasWindowFocus) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Covers attaching to a window that already has focus, where no focus change follows.
        if (hasWindowFocus()) {
            startAutoScroll()
        }
    }

    override fun onDetachedFromWindow() {
        // Removing the pending post stops the handler from advancing a detached view.
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    fun setPromoteDealerInfo(info: PromoteDealerInfo) {
        this.promoteInfo = info
        // The cast keeps the same list object, so the adapter reads the caller's list directly.
        this.dealerList = info.dealerList as ArrayList<DealerInfo>
        // A limit of n+2 from any page covers all n+3 pages, so the copies stay created and bound
        // for the silent jumps.
        vp2.offscreenPageLimit = dealerList.size + extraPages
        stopAutoScroll()
        // The adapter is refreshed before the move to page 1, which only exists once the dealers
        // are counted.
        vp2.adapter?.notifyDataSetChanged()
        if (dealerList.isNotEmpty()) {
            vp2.setCurrentItem(1, false)
            startAutoScroll()
            // Dots are rebuilt only when there are dealers.
            buildDots()
        }
        // The total counts every dealer plus the invest page.
        totalCount.text = "${dealerList.size + 1}"
    }

    fun setShopRecommendListener(listener: ShopClickListener) {
        this.listener = listener
    }

    private inner class DealerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val shopNameView: TextView = itemView.findViewById(R.id.tv_shop_name)
        val cityView: TextView = itemView.findViewById(com.caltevio.activity.R.id.tv_city)
        val cityTitleView: TextView = itemView.findViewById(R.id.tv_city_title)
        val saleCountView: TextView = itemView.findViewById(R.id.tv_on_sale_count)
        val picList: RecyclerView = itemView.findViewById(R.id.rv_shop_pic)
    }

    private inner class InvestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(com.branerio.imlib.R.id.tv_title)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)
    }

    /**
     * This runs after all property initializers, so the handler, task and dot list exist before
     * the views and adapter are set up.
     */
    init {
        initViews()
    }
}
