/*
 * Lists dealers' car videos in a two-column grid that pages through a shared DealerVideoProvider.
 * Pull-to-refresh and load-more only ask the provider to load. Results come back through the
 * VideoListObserver callbacks, which fill or extend the RefreshLayout. A tap hands the provider's
 * query settings and the tapped index to VideoActivity so it can play on through the same list. A
 * static weak reference to the last resumed instance lets the host route back presses here.
 */
package com.ralrevel.toc.module.find.video

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import app.extensions.loadImage
import com.branerio.library.RefreshLayout
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.list.DealerVideoProvider
import com.ralrevel.toc.module.video.list.VideoListObserver
import java.lang.ref.WeakReference

/**
 * The "video sell car" tab of the car-friend page: dealers' car videos (video_car/list) in two
 * columns, page by page; a tap plays them in VideoActivity from that video on.
 */
class VideoSellCarListFragment : BaseFragment(), VideoListObserver {
    /**
     * Comes from getOrCreate, so the list, cursor and query settings live in the provider rather
     * than in this fragment; play() reads them back from it.
     */
    private val provider by lazy { DealerVideoProvider.getOrCreate() }
    private var refreshLayout: RefreshLayout? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each cell prefers the videoInfo fields and falls back to the video's own cover_image and
        // title when videoInfo or the field is null.
        val adapter = RBAdapter<VideoListBean>(requireContext())
            .setLayoutId(R.layout.item_video_sell_car_grid)
            .setBindListener { holder, video ->
                holder.getView<ImageView>(R.id.iv_video_sell_cover).loadImage(video.videoInfo?.picLink ?: video.cover_image)
                holder.setText(R.id.tv_video_sell_title, video.videoInfo?.modelName ?: video.title)
                // For example, a price of 12.8 shows as "12.8万"; with no price the text is set to
                // "", so a reused cell does not keep an old price.
                holder.setText(R.id.tv_video_sell_price, video.videoInfo?.price?.let { "${it}万" } ?: "")
                // The position is looked up in the provider's list when the cell is tapped, not
                // when it is bound; indexOf gives -1 if the video is no longer there, and play()
                // turns that into 0.
                holder.itemView.setOnClickListener { play(provider.videoList.indexOf(video)) }
            }
        // Both listeners only start a provider load; the rows arrive later through
        // onVideoListLoaded or onVideoListFailed.
        return RefreshLayout(requireContext())
            .setAdapter(adapter)
            .setLayoutManager(GridLayoutManager(context, 2))
            .setEmptyText("暂无视频")
            .setRefreshListener { provider.loadVideoList(true) }
            .setLoadMoreListener { provider.loadVideoList(false) }
            .also { refreshLayout = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment is registered before the base class runs, so a load started in
        // onFirstVisible already reports back here.
        provider.addObserver(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Unregistering with the view means a later provider result cannot reach a RefreshLayout
        // that is gone.
        provider.removeObserver(this)
        super.onDestroyView()
    }

    override fun onFirstVisible() {
        // The spinner is switched on by hand, because this first load does not come from a pull
        // gesture.
        refreshLayout?.swipeRefreshLayout?.isRefreshing = true
        provider.loadVideoList(true)
    }

    override fun onResume() {
        super.onResume()
        // Whichever instance resumed last is the one handleBackPressed asks.
        visible = WeakReference(this)
    }

    override fun onVideoListLoaded(list: List<VideoListBean>, refresh: Boolean) {
        // A refresh replaces the rows; any other result is appended as the next page.
        if (refresh) refreshLayout?.setData(list) else refreshLayout?.addData(list)
    }

    override fun onVideoListFailed(msg: String?, refresh: Boolean) {
        // The message is not shown; only the layout's load-error state is.
        refreshLayout?.showLoadError()
    }

    private fun play(position: Int) {
        // The values are strings so that VideoActivity can rebuild the same provider query and
        // keep paging past the grid.
        val map = hashMapOf(
            DealerVideoProvider.KEY_DEALER_ID to provider.dealerId,
            DealerVideoProvider.KEY_IS_HOME to provider.isHome.toString(),
            DealerVideoProvider.KEY_CITY_ID to provider.city.toString(),
            DealerVideoProvider.KEY_PAGE_SIZE to provider.limit.toString(),
            DealerVideoProvider.KEY_IS_HOME_MIDDLE_VIDEO to provider.isHomeMiddleVideo.toString()
        )
        startActivity(
            Intent(requireContext(), VideoActivity::class.java)
                .putExtra("position", position.coerceAtLeast(0))
                .putExtra("isVideoSellCar", true)
                .putExtra("providerMap", map)
        )
    }

    /** Back on a scrolled-down list first returns it to its top. */
    private fun scrollToTopIfScrolled(): Boolean {
        // There is no list before the view exists, so the back press is left to the caller.
        val list = refreshLayout?.recyclerView ?: return false
        // canScrollVertically(-1) is false when the list is already at its top, so a second back
        // press falls through.
        if (!isVisible || !list.canScrollVertically(-1)) return false
        list.scrollToPosition(0)
        return true
    }

    companion object {
        /**
         * Being weak, the reference does not keep a destroyed fragment alive; get() then returns
         * null and back is not handled.
         */
        private var visible: WeakReference<VideoSellCarListFragment>? = null

        /**
         * The category goes into the arguments under "category".
         */
        fun newInstance(category: String?): VideoSellCarListFragment = VideoSellCarListFragment().apply {
            arguments = Bundle().apply { putString("category", category) }
        }

        /** True when the shown list used the back press (to scroll back to its top). */
        fun handleBackPressed(): Boolean = visible?.get()?.scrollToTopIfScrolled() ?: false
    }
}
