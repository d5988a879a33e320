/*
 * A vertical header and two-column article list that stays hidden until setData receives non-empty
 * article info. setData configures HomeListView with a binder that fills each card and opens
 * TopicDetailActivity on click. The screen's returned result updates that item's visit count and
 * redraws the list. Every such result subscription goes into one shared list, which
 * onDetachedFromWindow cancels.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.DataLoader
import com.privetor.data.home.HomeArticlesInfo
import com.privetor.data.home.HomeArticlesInfo.ArticleListBean
import com.privetor.util.Analytics
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.branerio.result.QQResult
import org.json.JSONObject
import rx.Subscription

/**
 * 车友圈话题
 */
class HomeBaikeView : LinearLayout {
    /**
     * Holds one subscription per card click. Entries are never removed, so the list keeps growing
     * for the life of the view.
     */
    private val subscriptions by lazy { ArrayList<Subscription>() }
    private val tvMore: TextView
    private val homeListView: HomeListView<ArticleListBean>

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All constructors end here. The layout must be inflated into this view before the
     * findViewById calls below can assign the non-null fields.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ctx = this
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_layout_home_baike, ctx)
        tvMore = findViewById(R.id.tv_more)
        // 话题更多
        tvMore.setOnClickListener {
            // Clicks do nothing unless the view is hosted in a NaviActivity.
            if (context !is NaviActivity) return@setOnClickListener
            Analytics.trackEvent("进入发现车友圈", "来源", "首页车友圈查看更多")
            // The static tab index is set before switching fragments, so the value is already in
            // place when FindFragment is shown.
            FindFragment.currentTab = 1
            context.showFragment("FindFragment")
        }
        homeListView = findViewById(R.id.list)
        // The cast throws if the recycler's layout params are not MarginLayoutParams.
        val lpMg = homeListView.getRecyclerView().layoutParams as ViewGroup.MarginLayoutParams
        lpMg.bottomMargin = 0
        lpMg.rightMargin = 0
        // The view stays hidden until setData finds data.
        visibility = View.GONE
    }

    fun setData(homeArticlesInfo: HomeArticlesInfo?) {
        // An early return leaves visibility unchanged: hidden on a first call, but still visible
        // if an earlier call showed it.
        if (DataLoader.appIsCheck() || homeArticlesInfo == null || !homeArticlesInfo.hasData()) return
        visibility = View.VISIBLE
        homeListView.apply {
            setSpanCount(2)
                    .setTitleText(homeArticlesInfo.title)
                    .setDescText(homeArticlesInfo.sub_title)
                    .setItemLayout(R.layout.item_home_baike)
                    .setConverter(object : ItemBinder<ArticleListBean> {
                        // Binds one card. The same drawable serves as both the cover image
                        // placeholder and its error image.
                        override fun convert(holder: HolderHelper, item: ArticleListBean) {
                            holder.setText(R.id.tv_see, item.visit_count)
                            holder.setText(com.caltevio.activity.R.id.tv_desc, item.title)
                            val ivIcon = holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon)
                            createLoader(ivIcon)
                                    .error(R.drawable.topic_img_nonet)
                                    .placeholder(R.drawable.topic_img_nonet)
                                    .load(item.cover_image)
                            holder.itemView.setOnClickListener {
                                Analytics.trackJsonEvent("进入话题详情页",
                                        JSONObject().put("来源", "首页车友圈卡片")
                                                .put("名称", item.title))
                                val ctx = this@HomeBaikeView.context
                                // Opens the detail screen with uuid and image extras. A null
                                // result, or a "newCount" extra that is not a Pair, is filtered
                                // out.
                                val listSubsc = QQResult.with(ctx)
                                        .startWithPairs(Intent(ctx, TopicDetailActivity::class.java),
                                                "uuid" to item.uuid,
                                                "image" to item.cover_image)
                                        .filter { it != null }
                                        .map { it.getSerializableExtra("newCount") as? Pair<String, String> }
                                        .filter { it != null }
                                        .subscribe({
                                            // Only the Pair's first value is used. For example, a
                                            // result of ("12", x) sets visit_count to "12", then
                                            // the whole adapter is redrawn. Errors are only
                                            // printed.
                                            it?.first?.let { count -> item.visit_count = count }
                                            homeListView.getRecyclerView().adapter?.notifyDataSetChanged()
                                        }, { it.printStackTrace() })
                                subscriptions.add(listSubsc)
                            }
                        }
                    })
                    .setDatas(homeArticlesInfo.article_list)
                    .render()
        }
    }

    override fun onDetachedFromWindow() {
        // Already finished subscriptions are skipped. The list is not cleared, so after
        // reattaching the old entries are still in it.
        subscriptions.filterNot { it.isUnsubscribed }
                .forEach { it.unsubscribe() }
        super.onDetachedFromWindow()
    }

}
