/*
 * Shows a two-column staggered grid of sell-car videos for the current city inside the scrolling
 * home page. Data comes from a DealerVideoProvider: loadVideosForCity detaches and invalidates the
 * current provider, gets one for the new city id, registers this fragment as its observer and
 * requests a refresh load. onVideoListLoaded then puts the results into the adapter. bindListData
 * sizes each cell from the video's aspect ratio. A tap opens VideoActivity with the provider's
 * query parameters and the tapped position.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemSource
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.banner.BannerInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasAdapterItems
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.list.DealerVideoProvider
import com.ralrevel.toc.module.video.list.VideoListObserver
import com.ralrevel.toc.module.integral.IntegralManager
import app.extensions.NumberUtils
import app.extensions.PrefUtil
import app.extensions.hide
import app.extensions.loadCircle
import app.extensions.setVisible
import app.extensions.show
import analytics.Track
import app.route.Router
import app.route.UrlRouter
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent
import com.caltevio.activity.R as EvaluateR

class HomeVideoListFragment : BaseFragment(), HomeV2ChildCallback, Refreshable, VideoListObserver {

    /**
     * Null until the first load and replaced on every city load; it is unregistered before each
     * swap so an old provider no longer calls back into this fragment.
     */
    private var presenter: DealerVideoProvider? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    /**
     * Hands loading state to the HomeV2ChildCallback default implementation.
     */
    override fun setLoading(isLoading: Boolean) {
        super<HomeV2ChildCallback>.setLoading(isLoading)
    }

    override fun showBanner(bannerInfo: BannerInfo?) {
        super<HomeV2ChildCallback>.showBanner(bannerInfo)
    }

    /**
     * Home info and pull-to-refresh are ignored here; this list reloads only through the provider
     * paths below.
     */
    override fun showHomeInfo(homeInfo: HomeV2Info) {
        // Do nothing
    }

    override fun onRefresh() {
        // Do nothing
    }

    override fun onFirstVisible() {
        // Uses the city name saved in preferences, or an empty string when the fragment has no
        // context.
        val cityName = context?.let { PrefUtil.getString(it, "HomeLeftTopCityName") } ?: ""
        loadVideosForCity(cityName)
    }

    override fun initViews() {
        // Add header view
        val headerView = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, dip(15))
        }

        // Adds 7.5dp of left and right padding; the activity, then context, then application chain
        // supplies a Context for dip.
        requireView().findViewById<RecyclerView>(R.id.rv_list).setPadding(
            (activity ?: context ?: Car300Application.getInstance()).dip(7.5f),
            0,
            (activity ?: context ?: Car300Application.getInstance()).dip(7.5f),
            0
        )

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                // The list is laid out inside the scrolling home page
                override fun canScrollVertically(): Boolean = false
            }
        // Each item is bound by bindListData; a blank 15dp header view sits above the grid.
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = RPAdapter<VideoListBean>(context)
            .setLayoutId(R.layout.item_video_sell_car_layout)
            .setBindListener(::bindListData)
            .addHeaderView(headerView)

        // Logs a tracking event, then opens the sell_car_video route; context!! throws if the
        // fragment is detached when tapped.
        requireView().findViewById<FrameLayout>(R.id.fl_more).setOnClickListener {
            Track().addParam("", "首页底部视频看车标签底部“查看更多”")
                .logEvent("")
            Router.with(context!!)
                .open(UrlRouter.getUrl("sell_car_video"))
        }

        // Add bottom line
        requireView().findViewById<FrameLayout>(R.id.fl_more).addView(View(context).apply {
            // Appends a full-width 0.5dp view in the line colour to fl_more.
            setBackgroundResource(R.color.line)
        }, ViewGroup.LayoutParams(matchParent, (activity ?: context ?: Car300Application.getInstance()).dip(0.5f)))
    }

    override fun showCity(cityInfo: CityInfo) {
        loadVideosForCity(cityInfo.cityName)
    }

    private fun bindListData(holder: HolderHelper, bean: VideoListBean, position: Int) {
        val width = context!!.resources.displayMetrics.widthPixels
        // Cell width is half the screen after 36dp of spacing; e.g. 1080px at density 3 gives
        // (1080 - 108) / 2 = 486px.
        val itemWidth = (width - (activity ?: context ?: Car300Application.getInstance()).dip(36)) / 2f
        val videoInfo = bean.videoInfo
        // Videos wider than tall are shown in a square cell, letterboxed
        val (setFitCenter, height) = if (videoInfo != null
                && !TextUtils.isEmpty(videoInfo.height)
                && !TextUtils.isEmpty(videoInfo.width)
        ) {
            // Landscape sources get a square cell; e.g. 1280x720 gives ratio 0.5625, so fitCenter
            // is true and height is 486. Portrait 720x1280 gives ratio ≈1.78 and height ≈864 with
            // center crop. Missing sizes fall back to wrap_content.
            val ratio = NumberUtils.parseFloat(videoInfo.height) / NumberUtils.parseFloat(videoInfo.width)
            val fitCenter = ratio < 1
            fitCenter to (itemWidth * (if (fitCenter) 1f else ratio)).toInt()
        } else {
            false to wrapContent
        }

        val view = holder.getView<CardView>(R.id.cv_item)
        // Height is only set when the card already has layout params.
        view.layoutParams = view.layoutParams?.apply {
            this.height = height
        }

        val iv_head = holder.getView<ImageView>(EvaluateR.id.iv_head)
        iv_head.loadCircle(bean.head_img, R.drawable.img_head_portrait_user)

        val tv_desc = holder.getView<TextView>(EvaluateR.id.tv_desc)
        // The description row is hidden when the text is null or empty.
        if (TextUtils.isEmpty(videoInfo?.desc)) {
            tv_desc.hide()
        } else {
            tv_desc.show()
            tv_desc.text = videoInfo?.desc
        }

        val distName = if (TextUtils.isEmpty(videoInfo?.distName)) "" else "${videoInfo?.distName})"
        holder.setText(EvaluateR.id.dt_location, "${videoInfo?.cityName}$distName")

        // carType "2" gets the old-car icon; any other value, including null, gets the new-car
        // icon.
        val typeIcon = when (videoInfo?.carType) {
            "2" -> R.drawable.icon_video_list_old_car
            else -> R.drawable.icon_video_list_new_car
        }
        val titleText: String = when (videoInfo?.carType) {
            "2" -> ""
            else -> ""
        }
        holder.getView<ImageView>(R.id.iv_type).setImageResource(typeIcon)
        holder.setText(EvaluateR.id.tv_model, videoInfo?.modelName)
        holder.setText(EvaluateR.id.tv_price, "${videoInfo?.price}")
        holder.getView<TextView>(R.id.tv_price_title).text = titleText

        val modelPrice = videoInfo?.modelPrice
        // Without a model price, both the struck-through price and its title are hidden.
        holder.getView<TextView>(R.id.tv_model_price).setVisible(!TextUtils.isEmpty(modelPrice))
        holder.getView<TextView>(R.id.tv_price_title).setVisible(!TextUtils.isEmpty(modelPrice))
        // The model price is always written with a strikethrough span, even when its view is
        // hidden.
        StyledTextBuilder()
            .appendSpan("${modelPrice}", StrikethroughSpan())
            .applyTo(holder.getView<TextView>(R.id.tv_model_price))

        // Image
        val imageView: ImageView = holder.getView(EvaluateR.id.iv_video)
        // Both branches set scale type and background because holders are recycled; otherwise a
        // cell would keep the previous item's letterbox settings. Black fills the bars around a
        // fit-centered image.
        if (setFitCenter) {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setBackgroundColor(Color.BLACK)
        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.background = null
        }
        // A light gray colour shows while the thumbnail loads and when loading fails.
        imageView.createLoader()
            .error(R.color.gray_f5f5f5)
            .placeholder(R.color.gray_f5f5f5)
            .load(videoInfo?.picThumbnailLink)

        val reportView = holder.getView<ImageView>(R.id.iv_report)
        // The report badge shows when either the image report or the order report is present.
        if (TextUtils.isEmpty(videoInfo?.imgReport) && TextUtils.isEmpty(videoInfo?.orderReport)) {
            reportView.hide()
        } else {
            reportView.show()
        }

        holder.itemView.setOnClickListener {
            Track()
                .addParam("", "")
                .logEvent("")
            // Each tap also runs the integral task "task_scan" before navigating.
            IntegralManager.doTask("task_scan")

            // Copies the current provider's query so VideoActivity can page the same list. Without
            // a provider, it falls back to dealer "0", home 1, the preference city and page size
            // 10.
            val providerMap = HashMap<String, String>().apply {
                this["dealer_id"] = presenter?.dealerId ?: "0"
                this["is_home"] = (presenter?.isHome ?: 1).toString()
                this["city_id"] = (presenter?.city ?: Data.getCityID(context?.let { PrefUtil.getString(it, "HomeLeftTopCityName") })).toString()
                this["page_size"] = (presenter?.limit ?: 10).toString()
                this["is_home_middle_video"] = presenter?.isHomeMiddleVideo.toString()
            }
            requireActivity().startActivity<VideoActivity>(
                "position" to position,
                "isVideoSellCar" to true,
                "providerMap" to providerMap
            )
        }
    }

    /**
     * Failures are ignored, so the grid keeps whatever items it already shows.
     */
    override fun onVideoListFailed(reason: String?, isRefresh: Boolean) {
        // No-op
    }

    override fun onVideoListLoaded(data: List<VideoListBean>, isRefresh: Boolean) {
        // isRefresh is not consulted; every delivery replaces the adapter's items. Nothing happens
        // if the view is gone or the adapter is not an ItemSource.
        val adapter = view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter as? ItemSource<VideoListBean>
        adapter?.setItems(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops callbacks and invalidates the provider before the fragment is destroyed.
        presenter?.removeObserver(this)
        presenter?.invalidate()
        super.onDestroy()
    }

    private fun loadVideosForCity(cityName: String) {
        presenter?.removeObserver(this)
        presenter?.invalidate()
        // The previous provider is detached and invalidated first; the new one is built for this
        // city's id with a page size of 10, and loadVideoList(true) requests a refresh load.
        presenter = DealerVideoProvider.getOrCreate(city = Data.getCityID(cityName), limit = 10)
        presenter?.addObserver(this)
        presenter?.loadVideoList(true)
    }

    override fun onRetry() {
        // Retrying reloads for the city saved in preferences.
        onFirstVisible()
    }

    override fun refreshContent() {
        // Reloads only when the grid has no items; a populated grid is left untouched.
        if (!hasAdapterItems(view?.findViewById<RecyclerView>(R.id.rv_list))) {
            onFirstVisible()
        }
    }
}
