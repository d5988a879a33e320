/*
 * Feeds a ListView inside a RefreshLayout with three kinds of row: a placeholder when there is no
 * data, ad banners, and topic rows. A topic row opens a detail screen and updates its own counts
 * from that screen's result. getView picks the layout from each item's itemType and hands off to
 * bindBanner or bindTopic. The adapter also listens to the list's scroll state. bindBanner records
 * each banner in bannerStates and its current page in positionMap, and every scroll-state change
 * runs updateBannerPaging. That step releases banners that have left the list and lets banners
 * auto-play only while scrolling is idle.
 */
package com.ralrevel.toc.module.find

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import analytics.Track
import app.extensions.add

import app.extensions.isEmptyText

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.adapter.binder.ItemSource
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.topic.TopicListBean
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.branerio.result.QQResult
import com.youth.banner.Banner
import java.util.ArrayList
import org.jetbrains.anko.dip
import rx.functions.Action1
import rx.functions.Func1

class UseCarAdapter constructor(refreshLayout: RefreshLayout) : BaseAdapter(), ItemSource<UseCarAdapter>,
    AbsListView.OnScrollListener {

    /**
     * Rows in display order; the unchecked casts in addItems and setItems take every element to be
     * a VideoListBean.
     */
    private val items = mutableListOf<VideoListBean>()
    private val listView: ListView
    /**
     * Last selected page of each banner row, keyed by the row's bean; bindBanner reads it to
     * restore the page when the row is rebound, and setItems clears it.
     */
    private val positionMap = hashMapOf<VideoListBean, Int>()
    /**
     * Every banner bound so far, mapped to whether it has more than one image and so may
     * auto-play; updateBannerPaging drops banners no longer under the list view.
     */
    private val bannerStates = hashMapOf<Banner, Boolean>()

    companion object {
        // Returned by getItemViewType only for the placeholder; getView maps 1 to the banner
        // layout and any other type to a topic row, so itemType values must stay below
        // getViewTypeCount.
        const val VIEW_TYPE_EMPTY = 2
    }

    private fun bindBanner(holder: ViewHolder, item: VideoListBean) {
        val banner = holder.getView<Banner>(R.id.banner_ad)
        val position = positionMap.getOrElse(item) { 0 }
        val data = item.adsInfo.orEmpty() as? ArrayList<TopicListBean.AdsInfoBean>
        val dataCount = data?.size ?: 0
        // Move the last shown page to the front so the banner resumes where it was
        if (position in 1..(dataCount - 1)) {
            // Example: with images [a, b, c, d] and saved position 2, the tail [c, d] moves to the
            // front, giving [c, d, a, b]; position 0 or a single image leaves the order as it is.
            val head = data?.subList(position, dataCount).orEmpty().toMutableList()
            data?.removeAll(head)
            data?.addAll(0, head)
        }
        // With one image or none there is no paging, so auto-play is off and no page listener is
        // kept.
        var hasPager = dataCount > 1
        bannerStates.put(banner, hasPager)
        val adHolder = AdBannerHolder(banner.context)
        // A tag that is already an AdBannerHolder means this recycled banner was set up on an
        // earlier bind, so only its data and auto-play flag are refreshed. Otherwise the one-time
        // layout tweaks and start run, and the tag is set last to mark the banner as set up.
        if (banner.getTag() is AdBannerHolder) {
            banner.isAutoPlay(hasPager)
                .update(data)
        } else {
            val defaultImage = holder.getView<ImageView>(R.id.bannerDefaultImage)
            (defaultImage.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = defaultImage.context.dip(10)
                rightMargin = defaultImage.context.dip(10)
            }
            val circleIndicator = holder.getView<LinearLayout?>(R.id.circleIndicator)
            circleIndicator?.setPadding(
                circleIndicator.paddingLeft,
                circleIndicator.paddingTop,
                circleIndicator.paddingRight,
                circleIndicator.context.dip(5)
            )

            // Pages advance every 5000 ms, and the images go in as a new ArrayList.
            banner.isAutoPlay(hasPager)
                .setDelayTime(5000)
                .setImageLoader(adHolder)
                .setImages(ArrayList(data.orEmpty()))
                .start()
            banner.tag = adHolder
        }
        if (hasPager) {
            banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(pos: Int) {
                    // hasPager means dataCount is at least 2 here, so the modulo never divides by
                    // zero; for example, page 5 with 4 images is saved as 1.
                    positionMap[item] = pos % dataCount
                }
            })
        } else {
            // Clearing the listener keeps a recycled banner from writing pages into the entry of
            // the item it showed before.
            banner.setOnPageChangeListener(null)
        }

    }

    private fun bindTopic(holder: ViewHolder, item: VideoListBean) {
        val loader = createLoader(holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon))
            .setSizeDp(112f, 84f)
            .setPlaceholderRes(R.drawable.topic_img_nonet)
            .setErrorRes(R.drawable.topic_img_nonet)
        // cover_image may hold several comma-separated URLs and only the first is loaded; for
        // example, "a.jpg,b.jpg" loads "a.jpg".
        if (item.cover_image != null && item.cover_image!!.contains(",")) {
            loader.loadUrl(item.cover_image!!.split(",")[0])
        } else {
            loader.loadUrl(item.cover_image)
        }
        holder.setText(com.caltevio.activity.R.id.tv_desc, item.title)
        holder.setText(R.id.tv_see, item.visit_count)
        holder.setText(R.id.tv_zan, item.comment_count)
        holder.itemView.setOnClickListener(DebounceClickListener {
            // A row without a uuid is still bound, but its click does nothing, since the detail
            // page needs the uuid.
            if (isEmptyText(item.uuid)) return@DebounceClickListener
            // Logs the entry event and reports the task to IntegralManager before the detail page
            // opens.
            Track().addParam("来源", "发现用车页")
                .logEvent("进入话题详情页")
            IntegralManager.doTask("task_scan")
            val context = it!!.context
            // The detail screen is started for a result with the uuid and cover image. Its
            // "newCount" extra is read as a pair of visit count and comment count, and a null half
            // keeps the current value.
            QQResult.with(context)
                .startWithPairs(
                    Intent(context, TopicDetailActivity::class.java),
                    *arrayOf("uuid" to item.uuid, "image" to item.cover_image)
                )
                .map(Func1 {
                    it.getSerializableExtra("newCount") as Pair<String?, String?>
                })
                .subscribe(Action1<Pair<String?, String?>> {
                    if (it.first != null) {
                        item.visit_count = (it.first!!)
                    }
                    if (it.second != null) {
                        item.comment_count = (it.second!!)
                    }
                    // Redraws the list so the new counts appear on this row.
                    notifyDataSetChanged()
                }, Action1<Throwable> { e -> e.printStackTrace() })
                .add(context as Activity)
        })
    }

    /**
     * Walks up the parent chain and returns true only if the list view is an ancestor;
     * updateBannerPaging uses this to tell whether a tracked banner is still in this list.
     */
    private fun isInsideListView(view: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent == listView) return true
            parent = (parent as ViewGroup).parent
        }
        return false
    }

    private fun updateBannerPaging(scrollStateIdle: Boolean) {
        // Loops over a copy of the keys, because banners that have left the list are removed from
        // bannerStates inside the loop.
        bannerStates.keys.toList().forEach {
            if (!isInsideListView(it)) {
                it.setOnPageChangeListener(null)
                it.releaseBanner()
                bannerStates.remove(it)
            } else if (scrollStateIdle && bannerStates[it] == true) {
                it.startAutoPlay()
            } else {
                it.stopAutoPlay()
            }
        }
    }


    /**
     * Runs once at construction: it keeps the list view for isInsideListView and subscribes this
     * adapter to scroll-state changes.
     */
    init {
        this.listView = refreshLayout.getListView()
        refreshLayout.setScrollListener(this)
    }

    override fun getItems(): MutableList<VideoListBean> {
        return items
    }

    /**
     * Appends without clearing positionMap or bannerStates, so banners already bound keep their
     * saved pages.
     */
    override fun addItems(items: List<*>) {
        getItems().addAll(items as Collection<VideoListBean>)
        notifyDataSetChanged()
    }

    /**
     * Replacing the rows also drops saved banner pages and tracked banners, so old entries do not
     * carry over to the new rows.
     */
    override fun setItems(items: List<*>) {
        getItems().clear()
        getItems().addAll(items as Collection<VideoListBean>)
        positionMap.clear()
        bannerStates.clear()
        notifyDataSetChanged()
    }

    override fun notifyChanged() {
        notifyDataSetChanged()
    }

    override fun getDataSource(): UseCarAdapter {
        return this
    }

    override fun getCount(): Int {
        // Empty data still yields one row, which shows the placeholder layout.
        if (getItems().isEmpty()) return 1
        return getItems().size
    }

    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        if (getItems().isEmpty()) return VIEW_TYPE_EMPTY
        return getItem(position).itemType
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): VideoListBean {
        // With no data, position 0 maps to a new empty bean for the placeholder row, so the empty
        // list is never indexed.
        if (getItems().isEmpty()) return VideoListBean()
        return getItems()[position];
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolder
        val type = getItemViewType(position)
        val item = getItem(position)
        // Each branch gets a holder from ViewHolder.obtain with its own layout; the banner and
        // topic branches also fill the row from the item.
        when (type) {
            2 -> holder =
                    ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_xiaoju_no_data, position)
            1 -> {
                holder = ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_use_car_banner, position)
                bindBanner(holder, item)
            }
            else -> {
                holder = ViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_list_topic, position)
                bindTopic(holder, item)
            }
        }
        return holder.itemView
    }

    /**
     * Left empty; only scroll-state changes drive banner paging.
     */
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Any state other than idle, such as touch scrolling or flinging, stops banner auto-play.
        updateBannerPaging(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

}
