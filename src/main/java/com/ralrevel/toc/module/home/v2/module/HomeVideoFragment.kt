/*
 * Shows a horizontal strip of dealer videos on the home screen, with a footer tile that links to
 * the full list and a custom horizontal scroll indicator. createPresenter builds a
 * DealerVideoProvider for a city and registers the fragment as its observer. Loaded lists reach
 * the RPAdapter through onVideoListLoaded, and the adapter binds each row with bindListData.
 * showHomeInfo supplies the title, the subtitles and the link, and hides the whole section when
 * appCheck is set. The provider is rebuilt on first visibility, on retry, on city change and on
 * login, logout or refresh events, and observers and listeners are detached in onDestroyView and
 * onDestroy.
 */
package com.ralrevel.toc.module.home.v2.module

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemSource
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.list.DealerVideoProvider
import com.ralrevel.toc.module.video.list.VideoListObserver
import com.makeramen.roundedimageview.RoundedImageView

import analytics.Track
import app.extensions.hide

import app.extensions.loadCircle

import app.extensions.show

import app.route.Router
import app.event.Event.EventType


import kotlinx.android.synthetic.main.fragment_home_video.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class HomeVideoFragment : BaseFragment(), HomeV2ChildCallback, VideoListObserver, ViewTreeObserver.OnGlobalLayoutListener {
    override fun onRefresh() {
    }

    /**
     * Inflated without a parent. onFirstViewCreated gives it layout params, the adapter adds it as
     * a footer, and showHomeInfo later sets its click handler and text on the same instance.
     */
    private val footer by lazy {
        View.inflate(context, R.layout.layout_home_video_footer, null)
    }
    /**
     * Null until the fragment is first visible. It is replaced, never mutated, and createPresenter
     * detaches the previous instance.
     */
    private var presenter: DealerVideoProvider? = null
    private fun bindListData(holder: HolderHelper, bean: VideoListBean, position: Int) {
        holder.itemView.apply {
            layoutParams.run {
                if (this is ViewGroup.MarginLayoutParams) {
                    // Only position 0 gets a 15dp left inset. Other positions are set to 0
                    // explicitly because holders are recycled and a reused view would otherwise
                    // keep the margin. The context falls back from the activity to the fragment
                    // context to the application instance, so dip always has something to measure
                    // with.
                    this.leftMargin = if (position == 0) (activity ?: this@HomeVideoFragment.context ?: Car300Application.getInstance()).dip(15) else 0
                }
            }
            holder.getView<ImageView>(com.caltevio.activity.R.id.iv_head)
                .loadCircle(bean.head_img, R.drawable.img_head_portrait_user)
            val info = bean.videoInfo
            // The district is wrapped in parentheses only when non-empty, so city "A" with
            // district "B" shows "A(B)" and an empty district shows just "A".
            val districtName = info?.distName?.takeIf { it.isNotEmpty() }?.let { "($it)" } ?: ""
            holder.setText(com.caltevio.activity.R.id.dt_location, info?.cityName + districtName)
            // A carType of "2" picks the old-car icon with the 新车价 label. Any other value,
            // including null, picks the new-car icon with 指导价.
            val (carTypeImg, priceTitle) = when (info?.carType) {
                "2" -> R.drawable.icon_video_list_old_car to "新车价"
                else -> R.drawable.icon_video_list_new_car to "指导价"
            }
            holder.getView<ImageView>(R.id.iv_type)
                .setImageResource(carTypeImg)

            holder.setText(com.caltevio.activity.R.id.tv_model, info?.modelName)
            holder.setText(com.caltevio.activity.R.id.tv_price, "${info?.price}万")
            val priceView = holder.getView<TextView>(com.caltevio.activity.R.id.tv_price)
            // Builds, for example with price 8.5 and modelPrice 10, "8.5万 <label> 10万". The first
            // amount is bold in an opaque yellow and the reference price is struck through.
            StyledTextBuilder()
                .appendSpan("${info?.price}万", ForegroundColorSpan(0xFFFFCF33.toInt()), StyleSpan(Typeface.BOLD))
                .appendText(" ")
                .appendText(priceTitle)
                .appendText(" ")
                .appendSpan("${info?.modelPrice}万", StrikethroughSpan())
                .applyTo(priceView)
            holder.getView<RoundedImageView>(com.caltevio.activity.R.id.iv_video)
                .apply {
                    // Center crop with no background lets the thumbnail fill the rounded frame.
                    // Placeholder and error use the same gray, so a failed load looks like one
                    // still loading.
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    background = null
                    createLoader()
                        .placeholder(R.color.gray_f5f5f5)
                        .error(R.color.gray_f5f5f5)
                        .load(info?.picThumbnailLink)
                }
            holder.getView<ImageView>(R.id.iv_report).run {
                // The report icon appears when either imgReport or orderReport has content. Both
                // branches are needed because recycled views keep their old visibility.
                if (info?.imgReport.isNullOrEmpty() && info?.orderReport.isNullOrEmpty()) {
                    hide()
                } else {
                    show()
                }
            }
            // A tap logs the tracking event, runs the scan task and opens VideoActivity at this
            // position. It passes the provider's current list plus a query map whose city falls
            // back to 0 when no provider exists, so the video screen can keep paging.
            setOnClickListener {
                Track()
                    .addParam("来源", "首页视频看好车模块")
                    .logEvent("进入话题详情页")
                IntegralManager.doTask("task_scan")
                val map = hashMapOf<String, String>()
                map["dealer_id"] = "0"
                map["is_home"] = "0"
                map["city_id"] = "${presenter?.city ?: 0}"
                map["page_size"] = "20"
                map["is_home_middle_video"] = "1"
                startActivity<VideoActivity>(
                    "position" to position,
                    "isVideoSellCar" to true,
                    "providerMap" to map,
                    "homeVideoList" to presenter?.videoList
                )
            }
        }
    }

    private fun createPresenter(info: CityInfo): DealerVideoProvider {
        // The old provider is detached and invalidated first, so its callbacks stop reaching this
        // fragment before the new one starts loading.
        presenter?.removeObserver(this)
        presenter?.invalidate()
        return DealerVideoProvider.getOrCreate(isHome = 1, city = info.id, limit = 10)
            .apply {
                addObserver(this@HomeVideoFragment)
                // A refresh load starts at once, and its outcome arrives through onVideoListLoaded
                // or onVideoListFailed.
                loadVideoList(refresh = true)
            }
    }

    override fun onFirstVisible() {
        // context!! throws if the fragment is detached. onRetry and the EventBus handler also come
        // through here and re-read the stored city.
        presenter = createPresenter(CityInfoLoader.loadCityInfo(context!!))
    }

    override fun onFirstViewCreated() {
        // The section stays hidden until showHomeInfo decides to show it.
        view.hide()
        // The footer is a 128dp square with a 15dp right margin, matching the 15dp left inset of
        // the first item.
        footer.layoutParams = ViewGroup.MarginLayoutParams(
            (activity ?: context ?: Car300Application.getInstance()).dip(128),
            (activity ?: context ?: Car300Application.getInstance()).dip(128)
        ).apply {
            rightMargin = (activity ?: context ?: Car300Application.getInstance()).dip(15)
        }
        rv_list.addItemDecoration(
            ItemColorDecoration(
                (activity ?: context ?: Car300Application.getInstance()).dip(8)
            )
        )
        rv_list.adapter =
            RPAdapter<VideoListBean>(context)
                .setLayoutId(R.layout.item_home_video_layout)
                .setBindListener(this::bindListData)
                .addFooterView(footer)

        rv_list.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // This listener drives the scroll indicator and must be removed in onDestroyView.
        rv_list.viewTreeObserver.addOnGlobalLayoutListener(this)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    /**
     * The safe casts drop the result silently when the view, and so rv_list, no longer exists.
     */
    override fun onVideoListLoaded(list: List<VideoListBean>, hasMore: Boolean) {
        (rv_list?.adapter as? ItemSource<VideoListBean>)?.setItems(list)
    }

    override fun onVideoListFailed(msg: String?, refresh: Boolean) {
        // Any load failure hides the whole section, whether or not it came from a refresh.
        view.hide()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_video, container, false)

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        if (homeInfo.appCheck) {
            view.hide()
        } else {
            view.show()
            // Each text falls back to a default when videoCar or its field is null. The subtitle
            // and the footer both open car?.link.
            homeInfo.videoCar.let { car ->
                tv_title.text = car?.title ?: "视频看好车"
                tv_sub_title.text = car?.sub_title_1 ?: "更多视频好车推荐"
                tv_sub_title.onClick {
                    Track()
                        .addParam("来源", "首页“更多视频好车推荐”")
                        .logEvent("进入视频卖车列表页")
                    Router.NavigatorInstance.from(context!!).open(car?.link)
                }
                footer.findViewById<TextView>(com.caltevio.activity.R.id.tv_more).onClick {
                    Track()
                        .addParam("来源", "首页“查看更多视频好车”")
                        .logEvent("进入视频卖车列表页")
                    Router.NavigatorInstance.from(context!!).open(car?.link)
                }
                // The default footer text contains a line break so it fits the square tile.
                footer.findViewById<TextView>(com.caltevio.activity.R.id.tv_more).text = car?.sub_title_2 ?: "查看更多\n视频好车"
            }

        }
    }

    override fun setLoading(show: Boolean) {
        super.setLoading(show)
    }

    override fun showBanner(banner: BannerInfo?) {
        super.showBanner(banner)
    }

    override fun onRetry() {
        onFirstVisible()
    }

    override fun showCity(cityInfo: CityInfo) {
        // A city change rebuilds the provider for the new city.
        presenter = createPresenter(cityInfo)
    }

    override fun onDestroy() {
        // The provider is detached here as well because it outlives the view and is only released
        // when the fragment is destroyed.
        presenter?.removeObserver(this)
        presenter?.invalidate()
        super.onDestroy()
    }

    /**
     * Returns null when no view has been created.
     */
    fun getTitleView(): View? = tv_title

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        // Removal is repeated here because onGlobalLayout removes itself only once the list
        // becomes scrollable.
        rv_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: EventType) {
        // Login, logout and explicit refresh events rebuild the provider for the stored city.
        if (event == EventType.LOGIN_SUCCESSS ||
            event == EventType.LOGIN_OUT ||
            event == EventType.REFRESH_VIDEO_LIST
        ) {
            onFirstVisible()
        }
    }

    // Shows a custom horizontal scroll indicator once the list can scroll
    override fun onGlobalLayout() {
        // max is the scrollable distance. For example, a range of 1000 and an extent of 400 give a
        // max of 600.
        val range = rv_list.computeHorizontalScrollRange()
        val extent = rv_list.computeHorizontalScrollExtent()
        val max = range - extent
        // When max is zero or negative, everything fits, so the bar is hidden and the listener
        // stays to recheck after later layouts.
        if (max <= 0) {
            fl_bar.hide()
        } else {
            // The listener is removed once the list is scrollable, so the scroll listener below is
            // added only once.
            rv_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
            Log.i("HomeVideoFragment", "computeHorizontalScrollRange: $max")
            fl_bar.show()
            // This is posted so fl_bar has a measured width. The thumb width is the bar width
            // times extent over range, so a 60px bar with 400/1000 gives a 24px thumb.
            rv_list.post {
                view_line.layoutParams = view_line.layoutParams.apply {
                    width = (fl_bar.width * extent * 1f / range).toInt()
                }
            }
            rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The offset over max is clamped to 0..1. An offset of 300 of 600 gives p 0.5,
                    // which moves the thumb (60-24)*0.5 = 18px.
                    var p = rv_list.computeHorizontalScrollOffset() * 1f / max
                    p = Math.min(1f, p)
                    p = Math.max(0f, p)
                    view_line.translationX = ((fl_bar.width - view_line.width) * p)
                }
            })
        }
    }
}
