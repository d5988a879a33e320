/*
 * Shows the detail page for one new-car listing. The car id comes from the launching intent, and
 * the detail is fetched over HTTP and bound into the layout: images, prices, colors, highlights,
 * complaints and recommendations. initData sizes the status bar, sets up the scroll-driven title
 * fade and registers with EventBus. initListeners then reads carId and starts the request, and its
 * success callback passes the data to bindDetail. The listing's status decides whether the share,
 * message, phone and chat actions are wired or hidden. A Handler posts a delayed popup, and IM
 * events and onStart refresh the unread badge. onDestroy unregisters from EventBus and drops
 * pending popup messages.
 */
package com.ralrevel.toc.module.newCar

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.CarImageActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.DrawableTextView
import com.privetor.component.ImageSwichView
import com.caltevio.component.NoScrollGridView
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.ImgText
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.util.UiUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.data.new_car.NewCarComplain
import com.ralrevel.toc.helper.CarDetailHelper
import com.ralrevel.toc.helper.ImgTextParser
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SaleItemHelper
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.im.ImLogin
import com.ralrevel.toc.module.im.ImMessageHelper
import com.ralrevel.toc.module.im.MessageGroup
import com.ralrevel.toc.module.im.SessionActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.extensions.show
import com.google.android.material.tabs.TabLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import app.extensions.NumberUtils

import app.extensions.cast

import app.extensions.getScreenWidth

import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.toast

import analytics.Track
import app.network.ApiClient
import app.net.HttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import kotlin.math.min

/**
 * 底价新车详情页
 *
 */
class NewCarSaleDetailActivity : NewBaseActivity(), TabLayout.OnTabSelectedListener {

    /** 同车系推荐车源 */
    private lateinit var recommendSeries: List<NewCarSaleItem.ListInfo>
    /** 同价位推荐车源 */
    private lateinit var recommendPrice: List<NewCarSaleItem.ListInfo>

    /**
     * Empty until initListeners reads the intent extra. The request, the popup helper and the IM
     * detail message all use whatever value is set at that point.
     */
    private var carId: String = ""
    /**
     * The only message code the popup handler reacts to. scheduleAutoPopup posts it, and onDestroy
     * clears it.
     */
    private var messageWhat = 0
    @SuppressLint("HandlerLeak")
    private val popupHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                // Drops any other queued message with the same code, so the helper is called once
                // even if a second popup was scheduled.
                removeMessages(messageWhat)
                // The scroll container is handed to the helper together with carId and two fixed
                // integers. Whether anything is shown is decided inside CarDetailHelper.
                CarDetailHelper.showIfNotRecorded(this@NewCarSaleDetailActivity, findViewById<NestedScrollView>(R.id.sv_container), carId, 1, 0)
            }
        }
    }

    companion object {
        /**
         * Extra key that callers use to pass the car id. bindViewData uses the same key to open
         * another listing in a new instance of this screen.
         */
        const val CAR_ID_KEY = "car_id"
    }

    override fun getLayoutId(): Int = R.layout.activity_new_car_sale_detail

    override fun initData() {
        // The placeholder view above the title bar is given the visible status bar height, so the
        // title row sits below the system bar.
        val params = findViewById<View>(R.id.v_status_bar).layoutParams
        params.height = UiUtils.getVisibleStatusBarHeight(this)
        UiUtils.resetStatusBar(this)

        setupScrollListener()
        setThrottledClickListener(findViewById<ImageView>(R.id.v_back)) { finish() }

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initListeners() {
        // A missing extra becomes an empty string, and the request is still sent with an empty
        // car_id.
        carId = intent.getStringExtra(CAR_ID_KEY) ?: ""
        loadDetail()
    }

    /**
     * 滚动时根据距顶部的百分比让状态栏和标题栏背景同步过渡渐变。
     */
    private fun setupScrollListener() {
        val screenWidth = getScreenWidth(this)
        // The header image is treated as 4:3 of the screen width, minus the 64dp title area.
        // Example: 1080px width at 3x density gives 1080/4*3 - 192 = 618px of scroll for the full
        // fade.
        val maxHeight = (screenWidth / 4.0f * 3 - dip(64)).toFloat()
        val evaluator = ArgbEvaluator()
        findViewById<NestedScrollView>(R.id.sv_container).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            when {
                // fraction = scrollY / maxHeight. For example, scrollY 309 over 618 gives 0.5, a
                // half-opaque bar with dark icons. Between maxHeight and 1.1 times it, fraction is
                // forced to 1 so a fast fling still ends fully opaque. Beyond that nothing is
                // applied and the last state stays.
                scrollY <= maxHeight -> applyTitleAlpha(evaluator, scrollY / maxHeight)
                scrollY <= maxHeight * 1.1f -> applyTitleAlpha(evaluator, 1f)
            }
        })
    }

    private fun applyTitleAlpha(evaluator: ArgbEvaluator, fraction: Float) {
        // Interpolates from fully transparent white to opaque white. At fraction 0 the photo shows
        // through; at 1 the bar is solid white.
        val titleBg = evaluator.evaluate(fraction, Color.parseColor("#00ffffff"), Color.parseColor("#ffffffff")) as Int
        findViewById<LinearLayout>(R.id.cl_title).setBackgroundColor(titleBg)
        findViewById<View>(R.id.v_status_bar).setBackgroundColor(titleBg)
        // Below half opacity the bar is mostly see-through over the photo, so the white icon set
        // is kept.
        setStatusBarStyle(fraction < 0.5f)
    }

    /** 切换状态栏文字模式以及返回、消息、分享图标的白色/深色样式 */
    private fun setStatusBarStyle(dark: Boolean) {
        // Here dark means the header is still over the photo. Light status bar mode, which gives
        // dark system icons, is requested only once the bar has turned white.
        UiUtils.setLightStatusBar(this, !dark)
        if (dark) {
            findViewById<ImageView>(R.id.v_back).setImageResource(R.drawable.arrow_white)
            findViewById<ImageView>(R.id.v_c2c).setImageResource(R.drawable.icon_new_car_chat)
            findViewById<ImageView>(R.id.v_share).setImageResource(R.drawable.icon_new_car_share)
        } else {
            findViewById<ImageView>(R.id.v_back).setImageResource(R.drawable.arrow)
            findViewById<ImageView>(R.id.v_c2c).setImageResource(R.drawable.icon_new_car_chat_black)
            findViewById<ImageView>(R.id.v_share).setImageResource(R.drawable.icon_new_car_share_black)
        }
    }

    private fun loadDetail() {
        val map = HashMap<String, String>()
        map["car_id"] = carId
        // The signature is computed over the car_id map alone, before the default params are
        // added, and is sent as a separate sign param.
        val params = HttpClient.sign(this, map)
        HttpClient.fromContext(this)
                .addParams(map)
                .addParam("sign", params)
                .addParams(ApiClient.defaultParams())
                .path("new_car/detail")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<NewCarDetailInfo>>() {
                    override fun onSuccess(t: JsonObjectInfo<NewCarDetailInfo>?) {
                        // A failed response or null data only shows the server msg as a toast. The
                        // page then stays unbound.
                        if (!HttpClient.isSuccess(t)) {
                            toast(this@NewCarSaleDetailActivity, t?.msg)
                            return
                        }
                        val data = t?.data ?: run {
                            toast(this@NewCarSaleDetailActivity, t?.msg)
                            return
                        }
                        bindDetail(data)
                    }
                })
    }

    /** 根据车源状态绑定详情页 */
    private fun bindDetail(data: NewCarDetailInfo) {
        // Status is a string. "20" hides the actions and shows the image mask. "-1" toasts and
        // closes the screen after one second. Any other value wires the actions and schedules the
        // popup.
        when (data.status) {
            "20" -> {
                // status 为 20：隐藏分享、消息和底部栏，显示图片遮罩
                findViewById<ImageView>(R.id.v_share).hide()
                findViewById<RelativeLayout>(R.id.rl_msg).hide()
                findViewById<LinearLayout>(R.id.ll_bottom).hide()

                findViewById<TextView>(R.id.tv_image_mask).show()
            }
            "-1" -> {
                // status 为 -1：车源已被发布者删除
                toast(this, "该车源已被发布者删除")
                // This separate Handler is not the popupHandler, so the removeCallbacksAndMessages
                // call in onDestroy does not touch this delayed finish.
                Handler().postDelayed({ finish() }, 1000)
            }
            else -> {
                // The popup is scheduled only for listings that are neither status 20 nor -1.
                scheduleAutoPopup(data)
                setThrottledClickListener(findViewById<ImageView>(R.id.v_share)) {
                    Track()
                            .addParam("来源", "底价新车页面")
                            .logEvent("分享底价新车")
                    shareCar(data)
                }
                setThrottledClickListener(findViewById<RelativeLayout>(R.id.rl_msg)) {
                    // Opening the message list needs an app login first. openChat runs only after
                    // LoginHelper reports the login.
                    LoginHelper.loginWith(this) { openChat() }
                }
                setThrottledClickListener(findViewById<LinearLayout>(R.id.ll_tel)) {
                    Track()
                            .addParam("来源", "底价新车详情页")
                            .logEvent("底价新车联系卖家")
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    intent.setData(Uri.parse("tel:" + data.contact_mobile))
                    startActivity(intent)
                }
                // Uses a 2000 ms throttle instead of the default, so repeated taps within two
                // seconds send only one detail message.
                setThrottledClickListener(findViewById<LinearLayout>(R.id.ll_im), 2000) {
                    Track()
                            .addParam("来源", "底价新车页面")
                            .logEvent("进入聊天对话")
                    ImMessageHelper.sendNewCarDetail(carId, data ,this@NewCarSaleDetailActivity)
                }
            }
        }
        // These bindings run for every status, including "20" and "-1", so a deleted listing is
        // still drawn during its last second.
        bindImages(data)
        bindTitlePrices(data)
        findViewById<TextView>(R.id.tv_general_color).text = data.car_info.general_color
        findViewById<TextView>(R.id.tv_interior_color).text = data.car_info.interior_color
        findViewById<TextView>(R.id.tv_location).text = data.car_info.location
        findViewById<TextView>(R.id.tv_sale_locations).text = data.car_info.sale_locations
        bindHighlights(data)
        findViewById<TextView>(R.id.tv_car_desc).text = data.desc
        // The text is set first. The owner-comment block is then hidden when desc is null or
        // empty.
        if (data.desc.isNullOrEmpty()) findViewById<LinearLayout>(R.id.owner_say).hide()
        bindComplaints(data)
        bindRecommendations(data)
    }

    /**
     * 登录用户查看自己发布的车源时不弹窗；
     * 其余情况按线上配置的秒数（未配置时 20 秒）延时弹窗。
     */
    private fun scheduleAutoPopup(data: NewCarDetailInfo) {
        val phone = CurrentUser.userName
        // No popup when the logged-in user's name equals the listing's contact phone, meaning a
        // seller viewing their own car.
        if (isLoggedIn() && phone == data.contact_mobile) return

        val popupTime = DataLoader.getOnlineInfo().che300CarPopupTime
        // The online value is in seconds. Empty or null gives 20000 ms, and "15" gives 15000 ms.
        val popupMs = if (popupTime.isNullOrEmpty()) 20 * 1000 else NumberUtils.parseInt(popupTime) * 1000
        popupHandler.sendEmptyMessageDelayed(messageWhat, popupMs.toLong())
    }

    private fun bindImages(data: NewCarDetailInfo) {
        val carImages = data.pic_urls
        // A null pic_urls or a null list becomes an empty array. The switcher is still given it.
        val imgList = carImages?.list?.toTypedArray() ?: arrayOf<String>()
        findViewById<ImageSwichView>(R.id.imageSwich).setList(imgList)
        val listLength = imgList.size
        // With no images, the hint, the video icon, the page listener and the item click are never
        // set up.
        if (listLength == 0) return  // 无图时直接返回

        // 有提示文案时展示在图片上
        val msgFloor = carImages?.msg ?: ""
        if (msgFloor.isNotEmpty()) findViewById<ImageSwichView>(R.id.imageSwich).setHintText(msgFloor)

        // 有视频时，仅在第一页显示视频图标
        var videoInfo: CarBaseInfo.VideoInfo? = null
        // Only the first entry of videoInfo is used, both for the icon and for the viewer.
        val hasVideo = data.videoInfo != null && data.videoInfo!!.isNotEmpty()
        if (hasVideo) {
            videoInfo = data.videoInfo!![0]
            findViewById<ImageView>(R.id.iv_video).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_video).visibility = View.GONE
        }

        // The video icon follows the pager: it is visible only on page 0 and only when a video
        // exists.
        findViewById<ImageSwichView>(R.id.imageSwich).addPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == 0 && hasVideo) {
                    findViewById<ImageView>(R.id.iv_video).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_video).visibility = View.GONE
                }
            }
        })

        // status 为 20 或 -1 时不能点开大图
        val useNot = data.status == "20" || data.status == "-1"
        // Listings with status "20" or "-1" get no item click, so the full-screen viewer cannot be
        // opened.
        if (useNot) return
        val finalVideoInfo = videoInfo
        findViewById<ImageSwichView>(R.id.imageSwich).setItemClick(object : ImageSwichView.OnItemClickListener {
            override fun onItemClick(index: Int) {
                // When a video exists, a tapped index above 0 is shifted by one, sent as a string.
                // Example: index 2 becomes "3", while index 0 stays "0".
                startActivity<CarImageActivity>(
                        "imgIndex" to if (finalVideoInfo != null && index > 0) (index + 1).toString() else index.toString(),
                        "list" to findViewById<ImageSwichView>(R.id.imageSwich).list,
                        "videoInfo" to finalVideoInfo)
            }
        })
    }

    private fun bindTitlePrices(data: NewCarDetailInfo) {
        findViewById<TextView>(R.id.tv_title).text = data.model_name
        findViewById<TextView>(R.id.tv_whole_sale_price).text = data.price
        findViewById<TextView>(R.id.tv_guidance_price).text = data.car_price
        // The "发布" suffix is appended to the raw publish_time string.
        findViewById<TextView>(R.id.tv_publish_time).text = data.publish_time + "发布"

        val moreText = data.seriesName + "其他车型"
        findViewById<DrawableTextView>(R.id.dt_more_model).text = "查看" + moreText
        // Opens the series page URL from the response in the in-app web view.
        findViewById<DrawableTextView>(R.id.dt_more_model).onClick {
            startActivity<SimpleWebViewActivity>("url" to data.seriesUrl)
        }

        // 关于指导价：添加指导价删除线，设置直降和加价处理
        val guidanceText = data.car_price
        // A non-empty guidance price is struck through. Assigning flags replaces every paint flag
        // with just strike-through and anti-alias.
        if (guidanceText.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_guidance_price).paint.apply {
                flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            val balance = data.balance
            val trend = data.trend
            // A null or empty trend or balance falls back to the 原价卖 display.
            if (trend == null || trend.isEmpty() || balance == null || balance.isEmpty()) {
                resetBalanceViews()
            } else {
                var drawable = R.drawable.icon_add_price
                when {
                    // The sign of trend picks the display: above 0 is 加价 in orange with the add
                    // icon, below 0 is 直降 in green with the down icon, and exactly 0 resets. trend
                    // must parse as a float, or toFloat throws.
                    trend.toFloat() > 0 -> {
                        findViewById<TextView>(R.id.tv_balance_status).text = "加价"
                        val color = Color.parseColor("#ff6600")
                        findViewById<TextView>(R.id.tv_balance).apply {
                            textColor = color
                            text = balance.toString()
                        }
                        findViewById<TextView>(R.id.tv_balance_unit).textColor = color
                    }
                    trend.toFloat() < 0 -> {
                        findViewById<TextView>(R.id.tv_balance_status).text = "直降"
                        val color = Color.parseColor("#23cd77")
                        findViewById<TextView>(R.id.tv_balance_unit).textColor = color
                        findViewById<TextView>(R.id.tv_balance).apply {
                            textColor = color
                            text = balance.toString()
                        }
                        drawable = R.drawable.icon_down_price
                    }
                    else -> resetBalanceViews()
                }
                // Runs in every trend branch. In the zero case it sets the image on the icon that
                // resetBalanceViews has just hidden.
                findViewById<ImageView>(R.id.iv_balance).setImageResource(drawable)
            }
        } else {
            // Without a guidance price, the price field shows a placeholder and the unit, status
            // and icon are hidden.
            findViewById<TextView>(R.id.tv_guidance_price).text = "暂无指导价"
            findViewById<TextView>(R.id.tv_guidance_unit).hide()
            findViewById<TextView>(R.id.tv_balance).apply {
                text = "--"
                textColor = Color.parseColor("#999999")
            }
            findViewById<TextView>(R.id.tv_balance_unit).hide()
            findViewById<TextView>(R.id.tv_balance_status).hide()
            findViewById<ImageView>(R.id.iv_balance).hide()
        }
    }

    /** 把差价区域重置为原价卖状态 */
    private fun resetBalanceViews() {
        // Hides the unit and icon rather than clearing them. Nothing in this class shows them
        // again, which works because binding happens once per screen.
        findViewById<TextView>(R.id.tv_balance).text = "--"
        findViewById<TextView>(R.id.tv_balance).textColor = Color.parseColor("#999999")
        findViewById<TextView>(R.id.tv_balance_status).text = "原价卖"
        findViewById<TextView>(R.id.tv_balance_unit).hide()
        findViewById<ImageView>(R.id.iv_balance).hide()
    }

    private fun shareCar(data: NewCarDetailInfo) {
        ShareUtils.showShareDialogWithUrl(
                this,
                data.share_info.url,
                data.share_info.title,
                data.share_info.car_pic,
                data.share_info.sub_title

        )
    }


    private fun bindHighlights(data: NewCarDetailInfo) {
        val totalList = ArrayList<ImgText>()
        // Parses highlight_config into icon-and-text pairs. An empty result hides the whole config
        // block.
        totalList.addAll(ImgTextParser.parseImgTexts(this, data.highlight_config))
        if (totalList.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_config).hide()
            return
        }

        findViewById<LinearLayout>(R.id.ll_config).show()
        var limitedList = totalList
        val numColumns = findViewById<NoScrollGridView>(R.id.gv_high_lights).numColumns
        // Collapses when there are more than two rows, but the collapsed list keeps at most 8
        // items regardless of numColumns. Example: with 4 columns and 11 items, 11 > 8, so 8 are
        // shown and the toggle switches to all 11.
        if (totalList.size > numColumns * 2) {
            val collapsed = ArrayList<ImgText>()
            for (i in 0 until min(8, totalList.size)) collapsed.add(totalList[i])
            limitedList = collapsed
            findViewById<RelativeLayout>(R.id.rl_config).show()
            findViewById<RelativeLayout>(R.id.rl_config).onClick {
                val adapter = findViewById<NoScrollGridView>(R.id.gv_high_lights).adapter as AbstractListAdapter<ImgText>
                // The toggle reads the adapter's current count at click time. Two rows or fewer
                // means the list is collapsed, so the tap expands it; otherwise the tap collapses
                // it.
                if (adapter.count <= numColumns * 2) {
                    findViewById<TextView>(R.id.tv_config).text = "收起"
                    findViewById<ImageView>(R.id.iv_config).rotation = 180f
                    adapter.items = totalList
                } else {
                    findViewById<TextView>(R.id.tv_config).text = "展开所有"
                    findViewById<ImageView>(R.id.iv_config).rotation = 0f
                    adapter.items = collapsed
                }
            }
            findViewById<TextView>(R.id.tv_config).text = "展开所有"
        } else {
            findViewById<RelativeLayout>(R.id.rl_config).hide()
        }

        // The adapter is set after the toggle listener is attached. The listener looks up the
        // grid's adapter only when clicked, so it finds this one.
        findViewById<NoScrollGridView>(R.id.gv_high_lights).adapter =
                object : AbstractListAdapter<ImgText>(this, limitedList, R.layout.item_car_light_configure) {
                    override fun convert(holder: ViewHolder, item: ImgText) {
                        holder.setText(R.id.text, item.text)
                        holder.setImageResource(R.id.img, item.img)
                    }
                }

        setThrottledClickListener(findViewById<TextView>(R.id.tv_all_config)) {
                // The full configuration page URL is built from the server base URL and model_id,
                // then opened in the web view.
                val url = DataLoader.getServerURL() + "/modelConfigure/modelConfigure/for_c?modelId=" + data.model_id
                startActivity<SimpleWebViewActivity>("url" to url)
        }
    }

    private fun bindComplaints(data: NewCarDetailInfo?) {
        if (data == null) return
        val complain = data.newCarComplain
        // With null or empty complaints the section is left in its layout state and no adapter is
        // set.
        if (complain == null || complain.isEmpty()) return
        findViewById<LinearLayout>(R.id.ll_car_complaint).show()
        val carComplainAdapter = ComplaintTagAdapter(complain)
        findViewById<TagFlowLayout>(R.id.flow_layout).adapter = carComplainAdapter
        findViewById<FrameLayout>(R.id.fl_more_complaint).setOnClickListener {
            Track()
                    .addParam("来源", "底价新车详情页车主投诉反馈")
                    .logEvent("进入新车车系详情页")
            // Opens the series complaint page from the response.
            startActivity<SimpleWebViewActivity>("url" to data.seriesComplainUrl)
        }
    }

    private fun bindRecommendations(data: NewCarDetailInfo) {
        // These lateinit lists are assigned before the tab listener is added. onTabSelected reads
        // them, so reordering these steps would throw an uninitialized-property error.
        recommendPrice = data.recommend_price
        val priceRecommendSize = recommendPrice.size
        recommendSeries = data.recommend_series
        val seriesRecommendSize = recommendSeries.size
        if (priceRecommendSize == 0 && seriesRecommendSize == 0) {
            findViewById<LinearLayout>(R.id.ll_car_recommend).hide()
            return
        }
        findViewById<LinearLayout>(R.id.ll_car_recommend).show()
        // Vertical scrolling is disabled so that the list lays out fully inside the outer
        // NestedScrollView.
        findViewById<RecyclerView>(R.id.car_sourse_list).layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }
        val carSaleAdapter: RBAdapter<NewCarSaleItem.ListInfo> = RBAdapter<NewCarSaleItem.ListInfo>(this).setLayoutId(R.layout.item_new_car)
        // Every row is bound through bindViewData, which also attaches the row's click handler.
        findViewById<RecyclerView>(R.id.car_sourse_list).adapter = carSaleAdapter.setBindListener(this::bindViewData)

        if (priceRecommendSize > 0 && seriesRecommendSize > 0) {
            // 两种推荐都有时，用 Tab 切换两个列表
            findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
            findViewById<TabLayout>(R.id.tab_layout).show()
            // The listener is registered before addTab(sameSeriesTab, true), so selecting the first tab
            // fires onTabSelected and fills the list with recommendSeries.
            findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
            val sameSeriesTab: TabLayout.Tab = findViewById<TabLayout>(R.id.tab_layout).newTab().apply {
                setText("同车系")
            }
            findViewById<TabLayout>(R.id.tab_layout).addTab(sameSeriesTab, true)
            val samePriceTab: TabLayout.Tab = findViewById<TabLayout>(R.id.tab_layout).newTab().apply {
                setText("同价位")
            }
            // Added unselected after the first tab, so position 1 maps to the same-price list in
            // onTabSelected.
            findViewById<TabLayout>(R.id.tab_layout).addTab(samePriceTab, false)

        } else {
            // 默认数据为空的两种情况
            // 1. 两个list都为空，外面判断过了，程序不会走到这里
            // 2. 两个list其中一个为空，另一个有数据，取有数据的list显示
            findViewById<TabLayout>(R.id.tab_layout).hide()
            // At this point exactly one list is non-empty, so the else branch returns nothing in
            // practice.
            val viewList = when {
                priceRecommendSize > 0 && seriesRecommendSize == 0 -> recommendPrice
                priceRecommendSize == 0 && seriesRecommendSize > 0 -> recommendSeries
                else -> emptyList()
            }

            // The adapter was set a few lines above, so the cast finds the RBAdapter and fills it
            // directly without tabs.
            findViewById<RecyclerView>(R.id.car_sourse_list).adapter?.cast<RBAdapter<NewCarSaleItem.ListInfo>>()?.setItems(viewList)
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        // Positions follow the order of addTab: 0 is same series, 1 is same price, and any other
        // position shows an empty list.
        val viewList:List<NewCarSaleItem.ListInfo> = when(tab.position) {
            0 -> recommendSeries
            1 -> recommendPrice
            else -> emptyList()
        }

        findViewById<RecyclerView>(R.id.car_sourse_list).adapter?.cast<RBAdapter<NewCarSaleItem.ListInfo>>()?.setItems(viewList)
    }

    private fun bindViewData(holder: HolderHelper, data: NewCarSaleItem.ListInfo) {
        // The shared binder draws the row. The click then opens another detail screen for that car
        // on top of this one.
        SaleItemHelper.SaleItemBinder(this).bind(holder, data)
        setThrottledClickListener(holder.itemView) {
            Track()
                .addParam("来源", "新车详情页推荐")
                .addParam("车型名称", data.modelName)
                .logEvent("进入底价新车详情")
            startActivity<NewCarSaleDetailActivity>(CAR_ID_KEY to data.carId)
        }
    }

    /**
     * Delivered on the main thread, so views can be touched. Only these four IM event types
     * refresh the badge; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIMEvent(event: MessageGroup) {
        when (event.type) {
            ImHelper.ImEventType.OFF_LINE,
            ImHelper.ImEventType.REVOKED,
            ImHelper.ImEventType.LOGIN,
            ImHelper.ImEventType.ADD_NEW -> triggerUnReadInfoChange()
            else -> {
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the badge every time the screen becomes visible again, for example after
        // returning from the chat list.
        triggerUnReadInfoChange()
    }

    /** 刷新未读消息数 */
    private fun triggerUnReadInfoChange() {
        val info = ImHelper.buildMsgListInfo(this)
        // A positive count shows the badge with its number, and zero hides it.
        if (info.unreadNum > 0) {
            findViewById<TextView>(R.id.tv_msg_num).show()
            findViewById<TextView>(R.id.tv_msg_num).text = info.unreadNum.toString()
        } else {
            findViewById<TextView>(R.id.tv_msg_num).hide()
        }
    }

    private fun openChat() {
        // Closes any dialog before the IM check and login start.
        dismissDialog()
        if (ImLogin.isLoggedIn(this)) {
            openSession()
        } else {
            // Failure and success both open the session list, so the chat list opens even when the
            // IM login fails.
            ImLogin.loginOrFetchSig(this, object : ImLogin.LoginCallback {
                override fun onFailed(msg: String) {
                    openSession()
                }

                override fun success() {
                    openSession()
                }
            }, this, "2")
        }
    }

    private fun openSession() {
        // Hides the loading indicator before leaving for the chat list.
        hideLoading()
        Track()
                .addParam("来源", "底价新车页面")
                .logEvent("进入聊天列表")
        startActivity<SessionActivity>()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Passing null removes every pending popup message, so the helper is not called after the
        // screen is destroyed.
        popupHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Inflates one tag view per complaint, showing its name and "value amount个". A null tag
     * renders the text "null null个".
     */
    class ComplaintTagAdapter(tags: List<NewCarComplain>) : TagAdapter<NewCarComplain>(tags) {
        override fun getView(parent: FlowLayout?, position: Int, t: NewCarComplain?): View {
            val view = View.inflate(parent?.context, R.layout.item_new_car_complain, null)
            view.findViewById<TextView>(R.id.tv_type).text = t?.name
            view.findViewById<TextView>(R.id.tv_desc).text = "${t?.value} ${t?.amount}个"
            return view
        }
    }
}
