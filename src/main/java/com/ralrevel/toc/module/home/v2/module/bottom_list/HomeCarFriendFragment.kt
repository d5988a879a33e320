/*
 * Shows a two-column list of recommended topic articles at the bottom of the home screen, with a
 * link to the community tab of the find screen. The list is set up once in onFirstViewCreated with
 * an RBAdapter, a header spacer and bindItemView as its binder. onFirstVisible requests a page of
 * ten articles and hands them to that adapter. refreshContent and onRetry both reuse that request,
 * and refreshContent only does so while the adapter is still empty. The city and home-info
 * callbacks are empty, so the content comes only from this fragment's own request.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.network.ApiClient
import app.net.HttpClient
import analytics.Track
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.CityInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.data.home.HomeArticlesInfo
import com.privetor.data.home.HomeArticlesInfo.ArticleListBean
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasAdapterItems
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.startActivity

class HomeCarFriendFragment : BaseFragment(), HomeV2ChildCallback, Refreshable {

    private fun bindItemView(holder: HolderHelper, bean: HomeArticlesInfo.ArticleListBean) {
        holder.setText(R.id.tv_see, bean.visit_count)
        holder.setText(com.caltevio.activity.R.id.tv_desc, bean.title)
        createLoader(holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon))
            .placeholder(R.drawable.topic_img_nonet)
            .error(R.drawable.topic_img_nonet)
            .load(bean.cover_image)
        // Each click logs where the visit came from and opens TopicDetailActivity with the article
        // uuid and cover image as extras.
        holder.itemView.setOnClickListener {
            Track().addParam("来源", "首页底部车友圈推荐").logEvent("进入话题详情页")
            startActivity<TopicDetailActivity>("uuid" to bean.uuid, "image" to bean.cover_image)
        }
    }

    override fun onRefresh() {}

    override fun showCity(cityInfo: CityInfo) {}

    override fun showHomeInfo(homeInfo: HomeV2Info) {}

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun onRetry() {
        onFirstVisible()
    }

    override fun onFirstVisible() {
        HttpClient.net(this).addParam("page_size", "10").path("home/recommend_articles").commonParams(ApiClient.defaultParams()).request(object : HttpClient.HttpCallback<JsonArrayInfo<ArticleListBean>>() {
            override fun onSuccess(data: JsonArrayInfo<ArticleListBean>?) {
                // A failed response, a missing list or an empty list returns early and leaves any
                // items already shown in place.
                if (!HttpClient.isSuccess(data)) return
                val list = data?.data ?: return
                if (list.isEmpty()) return
                (rv_list.adapter as? RBAdapter<ArticleListBean>)?.setItems(list)
            }
        })
    }

    override fun onFirstViewCreated() {
        // The context falls back from activity to context to the application instance, so the 15
        // dp left padding can be computed even when neither activity nor context is set.
        rv_list.setPadding((activity ?: context ?: Car300Application.getInstance()).dip(15), 0, 0, 0)
        rv_list.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)

        // A blank, full-width, 20 dp tall view is added above the articles as a header spacer.
        val header = View(context)
        header.layoutParams = ViewGroup.LayoutParams(matchParent, header.context.dip(20))


        rv_list.adapter = RBAdapter<ArticleListBean>(context)
                .setLayoutId(R.layout.item_home_baike)
                .setBindListener(::bindItemView)
                .addHeaderView(header)

        fl_more.setOnClickListener {

            EventTracker.trackSimpleEvent("进入发现车友圈", "来源", "首页车友圈推荐查看更多")
            // The tab index is set before switching, so it is already in place when the find
            // screen is shown.
            FindFragment.currentTab = 1
            (context as? NaviActivity)?.showFragment("FindFragment")
        }

        // 添加分割线
        val line = View(context)
        line.setBackgroundResource(R.color.line)

        // A 0.5 dp view with the line color is appended inside the more button as a divider.
        fl_more.addView(line, ViewGroup.LayoutParams(matchParent, (activity ?: context ?: Car300Application.getInstance()).dip(0.5f)))

    }

    override fun refreshContent() {
        // 已有数据则跳过
        if (rv_list.hasAdapterItems()) return
        onFirstVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
