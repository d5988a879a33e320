/*
 * Shows one category's videos in a two-column staggered grid, backed by the singleton
 * TopicVideoProvider that other instances of this fragment share. The fragment registers as a
 * provider observer while its view exists. Each refresh or load-more first sets provider.columnId
 * to this fragment's category and then asks the provider to load. The load and failure callbacks
 * act only while columnId still equals this category. Tapping a card opens VideoActivity at that
 * position; on return, the grid takes the provider's current list and scroll index.
 */
package com.ralrevel.toc.module.find

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import analytics.Track
import app.extensions.NumberUtils

import app.extensions.add as addToFragment

import app.extensions.loadCircle

import app.extensions.emptyImage
import app.extensions.emptyText
import app.extensions.footer
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.list.TopicVideoProvider
import com.ralrevel.toc.module.video.list.VideoListObserver
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.fragment_aauto_video_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class AAutoListFragment : BaseFragment(), VideoListObserver {

    /**
     * Category from the arguments, or an empty string if none was given; compared with
     * provider.columnId to claim results.
     */
    private val column by lazy { arguments?.getString("category") ?: "" }

    private val provider by lazy { TopicVideoProvider.instance }

    /**
     * Unregistering before the view goes away stops later provider callbacks from reaching a
     * fragment with no list view; the callbacks also reach rl_video_list through safe calls.
     */
    override fun onDestroyView() {
        provider.removeObserver(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The column is set by each load started from this fragment, so that load targets this
        // fragment's category and a tab created meanwhile does not take over its result.
        provider.addObserver(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Scrolls to the top and starts a refresh on first visibility, showing the spinner at a 64dp
     * offset; the context falls back to the application when the fragment is detached.
     */
    override fun onFirstVisible() {
        rl_video_list.recyclerView.scrollToPosition(0)
        rl_video_list.triggerRefresh()
        rl_video_list.swipeRefreshLayout.apply {
            setProgressViewOffset(
                true,
                0,
                (activity ?: this@AAutoListFragment.context ?: Car300Application.getInstance()).dip(64)
            )
            isRefreshing = true
        }
    }

    override fun onVideoListLoaded(list: List<VideoListBean>, isRefresh: Boolean) {
        // Drops results meant for another tab. For example, tab A starts a load (columnId "A"),
        // then tab B starts one (columnId "B"); A's result arrives while columnId is "B", so A
        // ignores it.
        if (provider.columnId != column) return
        // A refresh replaces the list, while load-more appends to it.
        if (isRefresh) rl_video_list?.setData(list)
        else rl_video_list?.addData(list)
    }

    override fun onVideoListFailed(s: String?, isRefresh: Boolean) {
        if (provider.columnId != column) return
        rl_video_list?.showLoadError()
        showToast(s)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_aauto_video_list, null)
    }

    override fun onFirstViewCreated() {
        rl_video_list.setAdapter(
            RPAdapter<VideoListBean>(context)
                .setLayoutId(R.layout.item_aauto_video_layout)
                .setBindListener(::bindListData)
        )
            .setFooter(TopicFooterLayout(context).apply {
                createFooterView(AbsListView.LayoutParams(matchParent, wrapContent))
            })
            .setEmptyImage(R.drawable.message_default)
            .setEmptyText("暂无数据")
            .setErrorLayout(R.layout.layout_topic_bad_network)
            .setAutoLoadMore(false)
            .setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
            .setRefreshListener {
                // Setting the column right before each load is what lets the columnId checks in
                // the callbacks accept the result.
                provider.columnId = column
                provider.loadVideoList(true)
            }
            .setLoadMoreListener {
                provider.columnId = column
                provider.loadVideoList(false)
            }

    }

    /**
     * Sizes each card from the video's aspect ratio. With a 1080px screen and dip(25)=75px,
     * itemWidth is 502.5; height 1280 / width 720 gives 893px, while a landscape ratio of 0.5625
     * is clamped to 1.2 × 502.5 = 603px and flagged lessLimit.
     */
    private fun bindListData(holder: HolderHelper, bean: VideoListBean, position: Int) {
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        val itemWidth = (screenWidth - (activity ?: context ?: Car300Application.getInstance()).dip(25)) / 2f
        var lessLimit = false
        val itemHeight = bean.videoInfo?.let {
            // A missing height or width, or a missing videoInfo, falls back to wrap_content.
            if (it.height.isNullOrEmpty() || it.width.isNullOrEmpty()) wrapContent
            else (NumberUtils.parseFloat(it.height) / NumberUtils.parseFloat(it.width)).let { ratio ->
                if (ratio < 1) {
                    lessLimit = true
                    (1.2f * itemWidth).toInt()
                } else (ratio * itemWidth).toInt()
            }
        } ?: wrapContent
        holder.itemView.apply {
            // Reuses the recycled holder's params when present and always overwrites the height,
            // because each bind may need a different size.
            val lp = layoutParams ?: RecyclerView.LayoutParams(matchParent, itemHeight)
            lp.height = itemHeight
            layoutParams = lp
        }
        if (bean.head_img.isNotEmpty()) {
            holder.getView<ImageView>(R.id.iv_head).loadCircle(
                bean.head_img,
                R.drawable.img_head_portrait_user
            )
        } else {
            holder.getView<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_head_portrait_user)
        }
        holder.setText(R.id.tv_author, bean.author)
        holder.setText(R.id.tv_title, bean.title)
        holder.setText(R.id.tv_play_count, "${bean.visit_count}播放")
        holder.getView<ImageView>(R.id.iv_video).apply {
            // Landscape frames are letterboxed with FIT_CENTER on opaque black (0xFF000000), and
            // other frames fill the card with CENTER_CROP; both branches reset the recycled view.
            if (lessLimit) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(-0x1000000)
            } else {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = null
            }
            // Prefers the video's picLink over the cover image and shows light gray while loading
            // or on error.
            createLoader()
                .setErrorRes(R.color.gray_f5f5f5)
                .setPlaceholderRes(R.color.gray_f5f5f5)
                .loadUrl(bean.videoInfo?.picLink ?: bean.cover_image)
        }
        // Logs the event, runs the "task_scan" task, then opens VideoActivity with this position.
        holder.itemView.setOnClickListener {
            Track().addParam("来源", "发现车友圈").logEvent("进入话题详情页")
            IntegralManager.doTask("task_scan")
            val ctx = context!!
            QQResult.with(ctx)
                .startWithPairs(Intent(ctx, VideoActivity::class.java), "position" to position)
                .subscribe({
                    // On result, the adapter takes the provider's list and scrolls to
                    // provider.currentIndex, so the grid follows how far the user went in
                    // VideoActivity.
                    val list = provider.videoList
                    (rl_video_list?.adapter as? RPAdapter<VideoListBean>)?.setItems(list)
                    rl_video_list?.recyclerView?.scrollToPosition(provider.currentIndex)
                }, { it.printStackTrace() })
                .addToFragment(this)
        }
    }

    companion object Companion {
        /**
         * A null category is stored as is and read back as an empty column.
         */
        fun newInstance(category: String?): AAutoListFragment = AAutoListFragment()
            .apply {
                arguments = Bundle().apply {
                    putString("category", category)
                }
            }
    }
}
