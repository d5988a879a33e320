/*
 * Shows one dealer's home page: a profile header with actions on top and a two-column staggered
 * grid of that dealer's videos. A refresh on the list does two things: it fetches the dealer
 * profile over HTTP and binds it into the header, and it asks the provider for the first page of
 * videos. The provider reports back through the observer callbacks, which fill or extend the grid.
 * The observer is registered in onCreate and removed in onDestroy. Tapping a video opens the
 * player with the provider's query parameters, and on return the grid is rebuilt from the
 * provider's current list. Owners get a post-video flow through a picker and the sell-car screen,
 * while visitors get phone and chat actions instead.
 */
package com.ralrevel.toc.module.find.video

import com.privetor.data.DataLoader
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.extensions.NumberUtils

import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.loadCircle

import app.extensions.setThrottledClickListener

import app.extensions.footer
import app.extensions.setVisible

import app.extensions.show

import app.extensions.emptyImage
import app.extensions.emptyText
import analytics.Track
import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.DrawableTextView
import com.privetor.component.LoadingDialog
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataUtil
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.util.AppUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.data.video.DealerInfo
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.helper.VideoCarCounter
import com.ralrevel.toc.helper.VideoSellPicker
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper
import com.ralrevel.toc.module.im.ImMessageHelper
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.list.VideoListObserver
import com.ralrevel.toc.module.video.list.DealerVideoProvider
import com.branerio.result.QQResult
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import kotlinx.android.synthetic.main.activity_dealer_home.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class DealerHomeActivity : NewBaseActivity(), VideoListObserver {
    /**
     * Falls back to "0" when the extra is absent. The same id keys the provider, the counter
     * reports, the chat target and the profile request.
     */
    private val dealerId by lazy { intent.getStringExtra("dealer_id") ?: "0" }
    /**
     * The click handler in bindListData reads videoList and currentIndex from this instance after
     * the player returns, so the grid follows whatever state that screen left in it.
     */
    private val provider by lazy { DealerVideoProvider.getOrCreate(dealerId) }


    @SuppressLint("SetTextI18n")
    private fun bindDealerInfo(dealer: DealerInfo) {
        iv_head.loadCircle(dealer.headImg, R.drawable.img_head_portrait_user)
        tv_name.text = dealer.nickName
        dt_location.text = dealer.cityInfo
        // Counter reports and analytics both run before the share dialog opens, and the logged
        // source depends on the same isOwner check used below.
        tv_share.setThrottledClickListener {
            VideoCarCounter.reportVideoCarCount("2", dealerId)
            if ("0" == dealer.isOwner) {
                Track().addParam("来源", "非视频创作者页面分享").logEvent("分享视频发车人主页")
            } else {
                Track().addParam("来源", "创作者自己页面分享").logEvent("分享视频发车人主页")
            }
            val shareInfo = dealer.shareInfo
            ShareUtils.showShareDialogWithUrl(
                this@DealerHomeActivity,
                shareInfo.link,
                shareInfo.title,
                shareInfo.img,
                shareInfo.subTitle
            )
        }
        tv_sell_car.text = "视频卖车 ${dealer.videoCount}"
        if ("0" == dealer.isOwner) {
            tv_share.text = "分享转发"
            // Copies the dealer's car fields into a CarBaseInfo so the shared contact helper can
            // be reused here. It passes loadingDialog, which is assigned in initData, so this must
            // not run before initData.
            tv_phone.setThrottledClickListener {
                VideoCarCounter.reportVideoCarCount("3", dealerId)
                Track().addParam("来源", "车商主页").logEvent("联系卖家")
                val carInfo = CarBaseInfo()
                carInfo.url = dealer.carUrl
                carInfo.id = dealer.carId
                carInfo.source_name = dealer.carSourceName
                carInfo.car_source = dealer.carSource
                carInfo.tel = dealer.dealerTel
                CarDetailContactHelper.startContact(
                    this@DealerHomeActivity,
                    0,
                    carInfo,
                    loadingDialog
                )
            }
            // Only the exact value "1" hides chat; every other value shows it and opens a chat
            // keyed by dealerId.
            if ("1" == dealer.isThirdPartyDealer) {
                tv_chat.hide()
            } else {
                tv_chat.setThrottledClickListener {
                    VideoCarCounter.reportVideoCarCount("4", dealerId)
                    Track().addParam("来源", "车商主页").logEvent("进入聊天对话")
                    ImMessageHelper.openChat(this, dealerId)
                }
                tv_chat.show()
            }
            tv_phone.show()
        } else {
            // Owners cannot call or chat with themselves, so both actions are hidden and the share
            // label changes.
            tv_chat.hide()
            tv_phone.hide()
            tv_share.text = "分享给客户"
            // Uses the "dealer_home" label with a layout that only the "know" button in
            // KnowGuideBinder can close, because tapping elsewhere is disabled.
            NewbieGuide.with(this)
                .setLabel("dealer_home")
                .addGuidePage(
                    GuidePage.newInstance()
                        .setLayoutRes(R.layout.layout_dealer_home_guide)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener(KnowGuideBinder)
                )
                .show()
            // Posting needs a column id to send as the category, so the button only appears when
            // the dealer has one. Login is required before the picker opens.
            if (dealer.columnId.isNotEmpty()) {
                iv_post_video.show()
                iv_post_video.setThrottledClickListener {
                    Track().addParam("来源", "车商主页视频卖车").logEvent("进入视频发车页面")
                    LoginHelper.loginWith(this) {
                        pickVideoAndPost(dealer.columnId)
                    }
                }
            } else {
                iv_post_video.hide()
            }
        }
    }

    private fun pickVideoAndPost(columnId: String) {
        // Checks the network first so that neither the sell screen nor the picker opens while
        // offline.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast("网络开小差了，请检查网络！")
            return
        }
        // When this stored map is non-empty, the picker is skipped and the sell screen opens with
        // an empty path. An empty string still passes the null check in openVideoSellCar.
        val videoSellCarMap = DataLoader.getInstance(this).loadMap("video_sell_car_map")
        if (videoSellCarMap.isNotEmpty()) {
            openVideoSellCar("", columnId)
            return
        }
        // The with block brings the picker's Activity extension into scope. The popup is anchored
        // to the post button, and the chosen path, possibly null, is forwarded.
        with(VideoSellPicker) {
            this@DealerHomeActivity.showVideoSellPopup(iv_post_video) { path ->
                openVideoSellCar(path, columnId)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindListData(holder: HolderHelper, bean: VideoListBean, position: Int) {
        // Screen width minus 36dp of spacing, split across two columns. For example, a 1080px
        // screen at density 3 gives (1080 - 108) / 2 = 486f.
        val itemWidth = (resources.displayMetrics.widthPixels - dip(36)) / 2f
        val videoInfo = bean.videoInfo
        val itemHeight: Int
        val height = videoInfo?.height
        val width = videoInfo?.width
        val isNarrow: Boolean
        // Without both dimensions the cell falls back to wrap_content and is treated as not
        // narrow.
        if (videoInfo == null || height.isNullOrEmpty() || width.isNullOrEmpty()) {
            itemHeight = wrapContent
            isNarrow = false
        } else {
            // Landscape videos are shown in a square cell, letterboxed
            var ratio = NumberUtils.parseFloat(height) / NumberUtils.parseFloat(width)
            // A 720-wide, 1280-high video gives a ratio of about 1.78 and a height of 864 from
            // 486. A 1280-wide, 720-high video gives 0.5625, which is clamped to 1, so the cell is
            // 486 high and marked narrow.
            if (ratio < 1) {
                ratio = 1f
                isNarrow = true
            } else {
                isNarrow = false
            }
            itemHeight = (itemWidth * ratio).toInt()
        }
        val cv = holder.getView<CardView>(R.id.cv_item)
        // Reuses the existing params so margins from the item layout survive, and only creates new
        // ones when the card has none.
        val lp = (cv.layoutParams?.also { it.height = itemHeight }
            ?: RecyclerView.LayoutParams(matchParent, itemHeight))
        cv.layoutParams = lp
        val tv_desc = holder.getView<TextView>(R.id.tv_desc)
        // Both branches set visibility because recycled holders carry the previous item's state.
        if (videoInfo?.desc.isNullOrEmpty()) {
            tv_desc.hide()
        } else {
            tv_desc.show()
            tv_desc.text = videoInfo?.desc
        }
        val distName = videoInfo?.distName
        // The district is appended in parentheses only when it is non-empty.
        val city = (if (distName.isNullOrEmpty()) "" else "(${videoInfo?.distName})")
        holder.setText(R.id.dt_location, "${videoInfo?.cityName}$city")
        val iconResId: Int
        val titleTxt: String
        // Only carType "2" gets the first icon and title; any other value, null included, gets the
        // second.
        if ("2" == videoInfo?.carType) {
            iconResId = R.drawable.icon_video_list_old_car
            titleTxt = "新车价"
        } else {
            iconResId = R.drawable.icon_video_list_new_car
            titleTxt = "指导价"
        }
        holder.getView<ImageView>(R.id.iv_type).setImageResource(iconResId)
        holder.setText(R.id.tv_model, videoInfo?.modelName)
        holder.setText(R.id.tv_price, "${videoInfo?.price}万")
        val tvTypeTitle = holder.getView<TextView>(R.id.tv_price_title)
        tvTypeTitle.text = titleTxt
        val modelPrice = videoInfo?.modelPrice
        val tvModelPrice = holder.getView<TextView>(R.id.tv_model_price)
        // The strike-through price and its title are shown or hidden together. The span text is
        // still applied whatever their visibility.
        tvModelPrice.setVisible(modelPrice.isNullOrEmpty().not())
        tvTypeTitle.setVisible(modelPrice.isNullOrEmpty().not())
        StyledTextBuilder()
            .appendSpan("${modelPrice}万", StrikethroughSpan())
            .applyTo(tvModelPrice)
        val iv_video = holder.getView<ImageView>(R.id.iv_video)
        // Narrow cells fit the whole frame over a solid fill so the letterbox bars are opaque. The
        // else branch clears that fill so a recycled cell does not keep it.
        if (isNarrow) {
            iv_video.scaleType = ImageView.ScaleType.FIT_CENTER
            iv_video.setBackgroundColor(0xff000000.toInt())
        } else {
            iv_video.scaleType = ImageView.ScaleType.CENTER_CROP
            iv_video.background = null
        }
        createLoader(iv_video)
            .placeholder(R.color.gray_f5f5f5)
            .error(R.color.gray_f5f5f5)
            .load(videoInfo?.picThumbnailLink)
        val iv_report = holder.getView<ImageView>(R.id.iv_report)
        // The report icon shows when either imgReport or orderReport is non-empty.
        if (videoInfo?.imgReport.isNullOrEmpty()) {
            if (videoInfo?.orderReport.isNullOrEmpty()) iv_report.hide() else iv_report.show()
        } else {
            iv_report.show()
        }
        val iv_head = holder.getView<ImageView>(R.id.iv_head)
        val dtCount = holder.getView<DrawableTextView>(R.id.dt_count)
        if (bean.Owner()) {
            iv_head.hide()
            dtCount.show()
            dtCount.text = bean.visit_count
        } else {
            iv_head.loadCircle(bean.head_img, R.drawable.img_head_portrait_user)
        }
        // Each cell passes its grid position plus the provider's query values, all as strings, so
        // the player can run the same dealer query. The subscription is tied to this activity
        // through addToActivity.
        holder.itemView.setOnClickListener {
            Track().addParam("来源", "车商主页").logEvent("进入话题详情页")
            IntegralManager.doTask("task_scan")
            QQResult.with(this)
                .startWithPairs(
                    Intent(this, VideoActivity::class.java),
                    *arrayOf(
                        "position" to position,
                        "isVideoSellCar" to true,
                        "providerMap" to hashMapOf(
                            "dealer_id" to provider.dealerId,
                            "is_home" to provider.isHome.toString(),
                            "city_id" to provider.city.toString(),
                            "page_size" to provider.limit.toString(),
                            "is_home_middle_video" to provider.isHomeMiddleVideo.toString()
                        )
                    )
                )
                .subscribe({
                    // Replaces the whole grid with the provider's list instead of appending, then
                    // scrolls to the index the player last reached.
                    val list = provider.videoList
                    rl_video_list?.apply {
                        (adapter as? RPAdapter<VideoListBean>)?.setItems(list)
                        recyclerView?.scrollToPosition(provider.currentIndex)
                    }
                }, { it.printStackTrace() })
                .addToActivity(this)
        }
    }

    private fun openVideoSellCar(path: String?, columnId: String) {
        // A null path means the picker returned nothing, so the sell screen is not opened.
        if (path == null) return
        QQResult.with(this)
            .startWithPairs(
                Intent(this, VideoSellCarActivity::class.java),
                *arrayOf("videoPath" to path, "category" to columnId)
            )
            .subscribe({ intent ->
                val cityName = intent.getStringExtra("cityName")
                // The sell screen returns a city name, which is stored under this preference key.
                // The event bus is then told to refresh other video lists before this grid scrolls
                // to the top and reloads.
                PrefUtil.putString(
                    this,
                    "HomeLeftTopCityName",
                    cityName
                )
                EventBus.getDefault().post(EventType.REFRESH_VIDEO_LIST)
                rl_video_list.recyclerView.scrollToPosition(0)
                rl_video_list.triggerRefresh()
            }, { it.printStackTrace() }).addToActivity(this)
    }

    override fun initData() {
        loadingDialog = LoadingDialog(this)
        back.onClick { finish() }
        // The grid, footer, empty view and error view are configured once here. Both refresh and
        // load-more delegate to the provider, whose results come back asynchronously through
        // onVideoListLoaded or onVideoListFailed.
        rl_video_list
            .setAdapter(
                RPAdapter<VideoListBean>(this)
                    .setLayoutId(R.layout.item_video_sell_car_layout)
                    .setBindListener { holder, bean, position ->
                        bindListData(holder, bean, position)
                    }
            )
            .setFooter(
                TopicFooterLayout(this).apply {
                    createFooterView(AbsListView.LayoutParams(matchParent, wrapContent))
                }
            )
            .setEmptyImage(R.drawable.img_dealer_home_no_data)
            .setEmptyText("当前没有车源哦")
            .setErrorLayout(R.layout.layout_topic_bad_network)
            .setAutoLoadMore(false)
            .setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
            .setRefreshListener {
                // A refresh reloads both the header and the first page, so the profile stays in
                // step with the videos.
                loadDealerInfo()
                provider.loadVideoList(true)
            }
            .setLoadMoreListener {
                provider.loadVideoList(false)
            }
    }

    private fun loadDealerInfo() {
        // The profile request sends the dealer id, the user name, the channel info and a
        // signature.
        HttpClient.fromContext(this)
            .addParams(
                hashMapOf<String, String>().apply {
                    put("dealer_id", dealerId)
                    put("tel", CurrentUser.userName)
                    put("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this@DealerHomeActivity))
                    // Inside apply, this is the map being built, so the signature covers only the
                    // entries added before it. ApiClient.defaultParams are added afterwards and
                    // are not part of the signed map.
                    put("sign", DataUtil.getSignText(this@DealerHomeActivity, this))
                }
            )
            .addParams(ApiClient.defaultParams())
            .setPath("video_car/dealer_info")
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<DealerInfo>>() {
                override fun onSuccess(t: JsonObjectInfo<DealerInfo>?) {
                    // Unsuccessful responses are ignored, so the header keeps whatever it showed
                    // before.
                    if (HttpClient.isSuccess(t).not()) return
                    t!!.data?.let { info -> bindDealerInfo(info) }
                }
            })
    }

    override fun initListeners() {
        // Starting with a refresh runs the refresh listener, which performs the first profile and
        // video load.
        rl_video_list.triggerRefresh()
    }

    override fun onVideoListLoaded(list: List<VideoListBean>, refresh: Boolean) {
        // A refresh replaces the grid's data, and a next page is appended.
        if (refresh) {
            rl_video_list?.setData(list)
        } else {
            rl_video_list?.addData(list)
        }
    }

    override fun onVideoListFailed(msg: String?, refresh: Boolean) {
        // The error layout and the toast appear for both refresh and load-more failures.
        rl_video_list?.showLoadError()
        showToast(msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dealer_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window.statusBarColor only exists from Lollipop onward, so older versions keep the
        // default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#ffb700")
        }
        // Registering here, before the first refresh in initListeners, makes sure the first page's
        // callback reaches this activity.
        provider.addObserver(this)
        VideoCarCounter.reportVideoCarCount("5", dealerId)
    }

    override fun onDestroy() {
        // Removes this observer so the provider no longer calls back into a destroyed activity,
        // and then invalidates the provider.
        provider.removeObserver(this)
        provider.invalidate()
        super.onDestroy()
    }

    // Closes the guide when its "know" button is tapped
    object KnowGuideBinder : OnLayoutInflatedListener {
        /**
         * The guide layout is shown with cancel-anywhere disabled, so this button is the only way
         * to close it.
         */
        override fun onLayoutInflated(view: View, controller: com.app.hubert.guide.core.Controller) {
            view.find<View>(R.id.iv_know).onClick { controller.remove() }
        }
    }
}
