/*
 * Drives a sell-car form where the user picks brand and series, first-registration year and city
 * or district, enters a phone number and possibly an SMS code, then submits them together with the
 * channels offered in that city. One SellCarInfo object is the shared state: restore steps, picker
 * results and submission all read and write it. channelInfos holds the server's channels for the
 * chosen city, and filteredChannels holds the subset kept by the registration-year filter, which
 * the list adapter shows. Setup runs in onFirstViewCreated, whose setupViews restores city and car
 * before wiring the pickers; onFirstVisible then starts the banner, city and image loads, and
 * onVisible repeats the banner and channel loads. The code row is re-evaluated on resume, when
 * unhidden and on phone edits, and EventBus login and network-recovery events refresh the phone,
 * channels and banner.
 */
package com.ralrevel.toc.module.sellcar

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.R
import com.privetor.activity.SellCarHistoryActivity
import com.privetor.activity.webview.SellCarSuccessActivity
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import com.privetor.component.TextChangeWatcher
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarChannelInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.city.CityDistInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.data.sellcar.Image
import com.ralrevel.toc.data.sellcar.ImageList
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.CacheHelper
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.CopyrightYear
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SharedPrefsCache
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.VerCodeHelper
import com.ralrevel.toc.helper.createLoader
import app.extensions.add as addToFragment

import app.extensions.choose

import app.extensions.getFragmentScope

import app.extensions.getScreenWidth

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.setThrottledClickListener

import app.extensions.show

import app.extensions.toastFromFragment

import app.route.Router
import app.route.goLoginCheckedWith

import app.ui.misc.LinkSpan
import app.event.Event.EventType

import app.net.HttpClient

import app.network.ApiClient
import com.branerio.result.QQResult
import com.ralrevel.toc.module.selector.SellCarCitySelectorActivity
import kotlinx.android.synthetic.main.sell_car_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import java.util.Calendar

/**
 * 卖车页面（Fragment）
 *
 * 负责：
 * 1. 展示卖车表单（品牌车系、首次上牌时间、所在地区、手机号）
 * 2. 加载 Banner 广告位
 * 3. 加载卖车渠道列表
 * 4. 定位获取城市区域
 * 5. 提交卖车信息到服务端
 */
class SellCarFragment : BaseFragment() {
    /**
     * Created on the first code request and reused afterwards; it is cancelled by resetCodeInput,
     * by onDestroy and by hideCodeRow when a reset is requested.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read from the "eval" argument in setupViews and passed unchanged to the submit call.
     */
    private var fromEval = false
    /**
     * City id whose channels are currently loaded, or 0 when none are; loadChannels compares its
     * argument against this to skip repeat requests.
     */
    private var channelId = 0
    /**
     * Set from the first sale_car_top entry. loadBanner does nothing while it is empty, and
     * onVisible and the network-recovery event use it to decide whether the top banner must be
     * fetched again.
     */
    private var bannerImageUrl: String? = null
    /**
     * Key of the map that saveCarInfoState writes and restoreCarSelection reads.
     */
    private val sellCarInfoKey = "sellCarInfoMap"

    /** Ver code button enabled state tracked locally */
    private var codeButtonEnabled = true

    /**
     * Filled by the restore steps and picker results, and read by updateCityText, onVisible and
     * submission. restoreSellCarInfo can replace it entirely with the "sellCarInfo" argument.
     */
    private var sellCarInfo = SellCarInfo()
    /**
     * Falls back to "sellCar"; it is only used as the page name for the publish event when no
     * "goSell" value is stored.
     */
    private val comeFrom by lazy {
        arguments?.getString("from") ?: "sellCar"
    }
    /**
     * When true, the left icon closes the activity and the bottom spacer shrinks. Car details are
     * then shown from sellCarInfo instead of the saved map, and that map is never written.
     */
    private val fromSellCarActivity by lazy {
        arguments?.getBoolean("fromSellCarActivity", false) ?: false
    }

    /**
     * Full list last returned for channelId; filterChannelsByAge rebuilds filteredChannels from it
     * on every call.
     */
    private var channelInfos = ArrayList<SellCarChannelInfo>()
    /**
     * The adapter is built on this exact instance, so it is cleared and refilled in place and the
     * adapter notified, never reassigned.
     */
    private val filteredChannels = ArrayList<SellCarChannelInfo>()
    /**
     * Lazy so that context is available; it is first touched in onFirstViewCreated when it is
     * attached to ng_channel.
     */
    private val channelAdapter by lazy {
        object : AbstractListAdapter<SellCarChannelInfo>(context, filteredChannels, R.layout.item_sellcar_channel_b) {
            override fun convert(holder: ViewHolder?, info: SellCarChannelInfo?) {
                // The default platform image is used both as the placeholder and on a load error.
                holder?.getView<ImageView>(R.id.iv_channel)?.also { imageView ->
                    imageView.createLoader()
                        ?.setErrorRes(R.drawable.sale_morenpingtai)
                        ?.setPlaceholderRes(R.drawable.sale_morenpingtai)
                        ?.loadUrl(info?.logo)
                }
                // The red-packet label shows only when cashReturn is non-empty and not the string
                // "0"; for example "50" shows 返红包50元.
                holder?.getView<TextView>(R.id.tv_packet)?.also { tvPacket ->
                    val cashReturn = info?.cashReturn
                    if (cashReturn.isNullOrEmpty() || cashReturn == "0") {
                        tvPacket.hide()
                    } else {
                        tvPacket.show()
                        tvPacket.text = "返红包${cashReturn}元"
                    }
                }
            }
        }
    }

    /** 拼接所有渠道 aliasName（逗号分隔），用于埋点 */
    private fun joinAliasNames(): String {
        if (filteredChannels.size == 0) return ""
        val sb = StringBuilder()
        for (filteredChannel in filteredChannels) {
            sb.append(filteredChannel.aliasName)
            sb.append(",")
        }
        // A comma follows every name and the last one is removed, so aliases A and B give "A,B".
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    /**
     * Unlike joinAliasNames, this keeps the trailing comma: channels A and B give "A,B,".
     * submitSellCar treats a non-empty result as proof the city has channels and strips the last
     * character before storing it as serverName.
     */
    private fun joinChannelNames(): String {
        if (filteredChannels.size == 0) return ""
        val sb = StringBuilder()
        for (filteredChannel in filteredChannels) {
            sb.append(filteredChannel.channelName)
            sb.append(",")
        }
        return sb.toString()
    }

    /** 请求验证码：校验手机号 → 调用发送接口 → 成功后启动倒计时 */
    private fun requestVerificationCode() {
        val phone = et_tel.text.toString()
        if (!AppUtils.isMobilePhone(phone)) {
            showToast("请输入正确的手机号")
            return
        }
        // Built only once, so later requests restart the same timer instance.
        if (countDownTimer == null) {
            countDownTimer = context?.let {
                // Runs 120 seconds with a one-second tick. The first callback re-enables the
                // button with 重新获取. The second keeps codeButtonEnabled false so
                // refreshCodeVisibility cannot re-enable the button mid-countdown, and shows whole
                // seconds, e.g. 59400 ms left shows 59秒后再试.
                VerCodeHelper.createCountDownTimer(it, 120_000L, 1000L, {
                    codeButtonEnabled = true
                    countDownTimer?.cancel()
                    tv_get_code.text = "重新获取"
                    updateCodeButtonState(true)
                }, { millisUntilFinished ->
                    codeButtonEnabled = false
                    tv_get_code.text = "${millisUntilFinished / 1000}秒后再试"
                })
            }
        }
        // Disabled before the request; only the failure callback or the end of the countdown
        // enables it again.
        updateCodeButtonState(false)
        VerCodeHelper.requestVerCode(et_tel.text.toString(),
            { _, error ->
                if (!AppUtils.isBlank(error)) showToast(error)
                // On success the countdown starts even when a non-blank message is shown as well.
                countDownTimer?.start()
            },
            { error ->
                updateCodeButtonState(true)
                showToast(error)
            })
    }

    /** banner 图片地址和数量都有值时加载 banner，并在数字区域展示数量 */
    private fun loadBanner() {
        // The count is fetched first. The count block and banner image appear only when both the
        // count and bannerImageUrl are non-empty, so calling this before loadTopBanner has stored
        // a URL shows nothing.
        SellCarHelp.loadTotalCount { totalCount ->
            if (isEmptyText(bannerImageUrl) || isEmptyText(totalCount)) return@loadTotalCount

            ll_number.show()
            tv_number.text = totalCount
            iv_banner.createLoader()
                .setPlaceholderRes (R.drawable.banner_moren)
                .setErrorRes(R.drawable.banner_moren)
                .setOnError {
                    // A failed image load still leaves the count visible over the placeholder.
                    ll_number.show()
                    tv_number.text = totalCount
                }
                .loadUrl(bannerImageUrl)
        }
    }

    /** 顶部广告位：拉取 sale_car_top，并绑定点击与埋点 */
    private fun loadTopBanner() {
        val params = HashMap<String, String>().apply {
            put("position", "sale_car_top")
        }

        // On success only the first sale_car_top entry is used: its image URL is stored and
        // loadBanner runs, and a click handler is attached only when the entry has a link. The
        // failure callback hides the count block.
        BannerLoader.loadBannersWithFallback(
            context,
            params,
            { bannerInfo ->
                bannerInfo.sale_car_top?.takeIf { it.isNotEmpty() }?.let { topList ->
                    val top = topList[0]
                    bannerImageUrl = top.image_url
                    loadBanner()
                    if (!isEmptyText(top.link)) {
                        iv_banner.onClick {
                            top.event?.oneZhugeTrack()
                            // Routes to the entry's link, requiring login first when need_login is
                            // 1, and passes the event value when it is present.
                            Router.forContext(context!!)
                                .route(top.link)
                                .goLoginCheckedWith(
                                    top.need_login == 1,
                                    (top.event?.value == null).choose(null, top.event?.value)
                                )
                        }
                    }
                }
            },
            {
                ll_number.hide()
            }
        )

    }

    /** 恢复城市/区县信息：
     *  1. 优先从本地缓存读取上次选择的城市
     *  2. 否则读取已保存的城市及区县
     *  3. arguments 中带有 sellCarInfo 时以其为准
     */
    private fun restoreSellCarInfo() {
        // Sources in priority order: first the city and district cached by the city picker, else
        // the stored location city name with its id looked up, plus the located district.
        // Afterwards a SellCarInfo in the arguments replaces the whole object, discarding what was
        // restored here.
        val cached = SharedPrefsCache.read(context, "sell_car_city_dist", CityDistInfo::class.java)
        if (cached != null) {
            sellCarInfo.cityId = cached.cityId
            sellCarInfo.cityName = cached.cityName
            sellCarInfo.provId = cached.provId
            sellCarInfo.districtInfo = DistrictInfo(cached.distName, cached.distId)
        } else {
            val locationCity = dataLoader.load(context, "SellCarFragmentA", null)
            val locationCityId = Data.getSellCarCityID(locationCity)
            sellCarInfo.cityName = locationCity
            sellCarInfo.updateProvAndCityId(locationCityId)

            // With no located district the DistrictInfo gets a null name and id 0, which
            // updateCityText treats as no district.
            val locationDistrict = SellCarHelp.loadDistrictInfo(context!!)
            sellCarInfo.districtInfo = DistrictInfo(
                locationDistrict?.districtName, locationDistrict?.districtId ?: 0
            )
        }

        val infoFromArguments = arguments?.getSerializable("sellCarInfo") as SellCarInfo?
        if (infoFromArguments != null) sellCarInfo = infoFromArguments
    }

    /** 初始化表单：
     *  1. 设置标题栏左侧按钮
     *  2. 恢复城市与车型
     *  3. 手机号输入联动（清除按钮、验证码区域）
     *  4. 车型选择器（跳 CarSelectorActivity）
     *  5. 上牌时间选择器（跳 DateActivity）
     *  6. 所在地区选择器（跳 SellCarCitySelectorActivity）
     *  7. 提交按钮、获取验证码按钮与图片列表
     */
    private fun setupViews() {
        fromEval = arguments?.getBoolean("eval", false) ?: false
        // Standalone mode shows a back arrow that finishes the activity and sets a 20dp bottom
        // spacer; otherwise the left text opens the sell history once the user is logged in.
        if (fromSellCarActivity) {
            icon1.setImageResource(R.drawable.left_arrow)
            icon1.onClick {
                activity?.finish()
            }
            // The params object is edited and assigned back so that the view lays out again with
            // the new height.
            bottom.layoutParams.also {
                it.height = UiUtils.dipToPx(context, 20F)
                bottom.layoutParams = it
            }
        } else {
            tv_left.text = "卖车记录"
            tv_left.onClick {
                LoginHelper.loginWithListener(activity, object : LoginCallback() {
                    override fun isLogin() {
                        startActivity(Intent(activity, SellCarHistoryActivity::class.java))
                    }
                }, "点击卖车记录登录")
            }
        }

        // The city restore must come before restoreCarSelection and before the phone prefill,
        // because an argument SellCarInfo can replace sellCarInfo and carry tel_.
        restoreSellCarInfo()
        restoreCarSelection()
        // tel_ is updated only for a valid mobile number, so a half-typed number keeps the earlier
        // value; every change also re-evaluates the code row.
        et_tel.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.isNotEmpty()) {
                    iv_cha.show()
                    if (AppUtils.isMobilePhone(s.toString()))
                        sellCarInfo.tel_ = s.toString()
                } else {
                    iv_cha.hide()
                }

                refreshCodeVisibility()
            }

        })

        iv_cha.onClick {
            et_tel.setText("")
        }
        // Prefill order is the restored tel_, then a "phone" argument, then the logged-in
        // account's phone; setText fires the watcher above.
        sellCarInfo.tel_.also { sellTel ->
            if (!sellTel.isNullOrEmpty()) {
                et_tel.setText(sellTel)
            } else if (!arguments?.getString("phone").isNullOrEmpty()) {
                et_tel.setText(arguments?.getString("phone"))
            } else if (isLoggedIn()) {
                // 已登录时自动填入账号手机号
                val app = activity?.application as Car300Application?
                et_tel.setText(app?.getPhone() ?: "")
            }
        }

        // Needed because the watcher fires only on a change, and the field may have stayed empty.
        refreshCodeVisibility()
        moveCursorToEnd()

        // Picker level 2 asks for brand and series. An empty brand name shows the series alone,
        // otherwise "brand-series", and the choice is saved for the next visit. The subscription
        // is bound to the fragment through addToFragment.
        lin_sell_car.onClick {
            activity?.also { act ->
                QQResult.with(act).startWithPairs(
                    Intent(act, CarSelectorActivity::class.java),
                    "category" to "default",
                    "carSelectLevel" to 2
                )?.subscribe ({ result ->
                    val brandId = result.getIntExtra("brandId", 0)
                    val seriesId = result.getIntExtra("seriesId", 0)
                    sellCarInfo.brandId = brandId
                    sellCarInfo.seriesId = seriesId
                    val brandName = result.getStringExtra("brandName")
                    val seriesName = result.getStringExtra("series_name")
                    sellCarInfo.brandName = brandName
                    sellCarInfo.seriesName = seriesName
                    if (brandName == null || brandName.isEmpty()) {
                        tv_sell_car.text = seriesName
                    } else {
                        tv_sell_car.text = "$brandName-$seriesName"
                    }
                    saveCarInfoState()
                }, { it.printStackTrace() })?.also {
                    it.addToFragment(this@SellCarFragment)
                }
            }
        }

        lin_age.onClick {
            activity?.also { act ->
                QQResult.with(act).startWithPairs(
                    Intent(act, DateActivity::class.java),
                    "minRegYear" to 2000,
                    "maxRegYear"  to  CopyrightYear.year,
                    "title" to "选择上牌时间",
                    "from" to "sellCar"
                )?.subscribe ({ result ->
                    val date = result.getStringExtra("date")
                    tv_age.text = date
                    sellCarInfo.regDate = date
                    saveCarInfoState()

                    filterChannelsByAge()
                }, { it.printStackTrace() })?.also {
                    it.addToFragment(this@SellCarFragment)
                }
            }
        }

        lin_sell_city.onClick {
            // -1 is sent when no district is set, even if a city id exists.
            val currentCityId = if (sellCarInfo.districtInfo != null) sellCarInfo.cityId else -1
            activity?.also { act ->
                QQResult.with(act).startWithPairs(
                    Intent(act, SellCarCitySelectorActivity::class.java),
                    "cityId" to currentCityId
                )?.subscribe ({ result ->
                    val cityInfo = result.getParcelableExtra<CityInfo>("cityInfo")
                    // Results without city info or city name are ignored, leaving the previous
                    // selection untouched.
                    cityInfo ?: return@subscribe
                    val cityName = cityInfo.cityName ?: return@subscribe

                    sellCarInfo.provId = cityInfo.provinceId
                    val cityId = cityInfo.id
                    sellCarInfo.cityId = cityId
                    sellCarInfo.cityName = cityName
                    // loadChannels skips the request when the same city is picked again.
                    loadChannels(cityId)

                    val districtInfo = result.getParcelableExtra<DistrictInfo>("districtInfo")
                    sellCarInfo.districtInfo = districtInfo
                    updateCityText()

                    // Written under the key restoreSellCarInfo reads first, so this choice wins on
                    // the next visit; a missing district is stored as id 0 with a null name.
                    SharedPrefsCache.write(
                        context,
                        "sell_car_city_dist",
                        CityDistInfo().also {
                            it.cityId = cityId
                            it.cityName = cityName
                            it.provId = cityInfo.provinceId
                            it.distId = districtInfo?.districtId ?: 0
                            it.distName = districtInfo?.districtName
                        })
                }, { it.printStackTrace() })?.also {
                    it.addToFragment(this@SellCarFragment)
                }
            }
        }

        // Tapping the phone label focuses the field, moves the cursor to the end and opens the
        // keyboard.
        tv_phone.onClick {
            et_tel.requestFocus()
            moveCursorToEnd()
            UiUtils.showKeyboard(et_tel)
        }


        // Hides the keyboard of whichever view has focus, then validates and submits.
        sell_submit.setThrottledClickListener {
            activity?.currentFocus?.let { UiUtils.hideSoftKeyboard(it) }
            submitSellCar()
        }

        tv_get_code.setThrottledClickListener {
            requestVerificationCode()
        }

        // Images are bound with the screen width; items arrive later from loadImageList.
        val rvAdapter = RBAdapter<Image>(requireContext())
            .setLayoutId(R.layout.item_sell_car_img)
            .setBindListener(SellCarImageBinder(requireContext().getScreenWidth().toFloat()))

        rv_img_list.adapter = rvAdapter
        // Vertical scrolling is switched off for this list.
        rv_img_list.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

    }

    /** 根据选定城市，请求该城市的卖车渠道列表
     *  @param id 城市 ID，<=0 时使用 11
     */
    private fun loadChannels(id: Int) {
        // Skips the request when this city's channels are already loaded. channelId stores the id
        // actually requested, so after a fallback to 11, a later call with 0 or -1 requests again.
        // An empty or failed result resets channelId, so the next call retries.
        if (channelId == id) return

        val cityId = if (id <= 0) 11 else id
        // Starting from channelId 0, a call with id 0 returns at the check above before any
        // fallback, so from that state only a negative id reaches city 11.
        SellCarHelp.loadSellChannels(cityId.toString()) { channels ->
            if (channels.isNullOrEmpty()) {
                // An empty or null result clears both lists and hides the channel block; the
                // adapter is not notified here.
                toastFromFragment(this, "无卖车渠道信息")
                channelId = 0
                channelInfos.clear()
                filteredChannels.clear()
                ll_channel.hide()
            } else {
                channelId = cityId
                channelInfos.clear()
                channelInfos.addAll(channels)
                ll_channel.show()
                // Success refills channelInfos and lets filterChannelsByAge rebuild
                // filteredChannels and notify the adapter.
                filterChannelsByAge()
            }
        }
    }

    /** 从缓存恢复上次输入的品牌/车系（fromSellCarActivity 模式下直接使用 sellCarInfo） */
    private fun restoreCarSelection() {
        // Standalone mode only fills the display from sellCarInfo: "brand-series" when both names
        // are set, and the first four characters of regDate when it is longer than three.
        if (fromSellCarActivity) {
            val brandName = sellCarInfo.brandName
            val seriesName = sellCarInfo.seriesName
            if (AppUtils.isNotEmpty(brandName) && AppUtils.isNotEmpty(seriesName)) {
                tv_sell_car.text = "$brandName-$seriesName"
            }

            sellCarInfo.regDate.also {
                if (AppUtils.isNotEmpty(it) && it!!.length > 3) {
                    tv_age.text = it.substring(0, 4)
                }
            }
            return
        }

        // Otherwise the map saved by saveCarInfoState is read. Brand plus series shows
        // "brand-series", a series without a brand shows alone, the year text needs more than
        // three characters, and ids pass through AppUtils.toIntLimit.
        val map = dataLoader.loadMap(sellCarInfoKey)
        val brandName = map["brandName"]
        val seriesName = map["series_name"]
        if (AppUtils.isNotEmpty(brandName) && AppUtils.isNotEmpty(seriesName)) {
            tv_sell_car.text = "$brandName-$seriesName"
            sellCarInfo.seriesName = seriesName
            sellCarInfo.brandName = brandName
        }

        if (!AppUtils.isNotEmpty(brandName) && AppUtils.isNotEmpty(seriesName)) {
            tv_sell_car.text = seriesName
            sellCarInfo.seriesName = seriesName
            sellCarInfo.brandName = brandName
        }
        val registerDate = map["registerDate"]
        if (AppUtils.isNotEmpty(registerDate)) {
            if (registerDate!!.length > 3) {
                tv_age.text = registerDate.substring(0, 4)
                sellCarInfo.regDate = registerDate
            }
        }
        sellCarInfo.brandId = AppUtils.toIntLimit(map["brandId"])
        sellCarInfo.seriesId = AppUtils.toIntLimit(map["seriesId"])
    }

    /** 重置城市选择：清空 tv_sell_city，并重新加载城市 11 的卖车渠道 */
    private fun resetCity() {
        // An empty city text makes submitSellCar ask for a region; channels fall back to city 11.
        tv_sell_city.text = ""
        loadChannels(11)
    }

    /**
     * 加载页面图片列表（api/lib/Sale_car/page_pic）
     * 返回的 images 列表更新到 rv_img_list 适配器
     */
    private fun loadImageList() {
        HttpClient.fromFragment(this)
            .url( "api/lib/Sale_car/page_pic")
            .build()
            .params(ApiClient.defaultParams())
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<ImageList>>() {
                override fun onSuccess(result: JsonObjectInfo<ImageList>?) {
                    // Any non-success result stops here; images are set only when the list is
                    // non-null and the adapter is the RBAdapter from setupViews.
                    if (!HttpClient.requiredSuccess(result)) return
                    result!!.data
                    .images
                    ?.also { images ->
                        rv_img_list.adapter?.apply {
                          (this as? RBAdapter<Image>)?.let {
                              it.setItems(images)
                            }
                        }
                    }
                }
            })

    }


    /** 加载城市列表后，根据定位或已有城市确定卖车城市 */
    private fun loadCityFromLocation() {
        // The city list is fetched on the IO dispatcher; the isActive check stops the rest if the
        // fragment scope was cancelled in the meantime.
        getFragmentScope().launch {
            val citiesResult = withContext(Dispatchers.IO) { CacheHelper.getSellCarCities() }
            net_hint.hide()
            if (!isActive) return@launch

            val cityFromLocation = dataLoader.initCity

            // Location is used only when no city was restored (cityId of 0 or less) and a located
            // city name exists. An unidentified city, an empty name or a non-positive id falls
            // back to resetCity.
            if (sellCarInfo.cityId <= 0 && AppUtils.isNotEmpty(cityFromLocation)) {
                val districtFromLocation = dataLoader.initDis
                SellCarHelp.identifyCityDistrict(
                    cityFromLocation, districtFromLocation
                ) { cityInfo ->
                    if (cityInfo == null || !AppUtils.isNotEmpty(cityInfo.cityName) || cityInfo.cityId <= 0) {
                        resetCity()
                        return@identifyCityDistrict
                    }
                    applyCityInfo(cityInfo, citiesResult)
                }
            } else {
                // 有缓存城市或无定位数据，使用已有信息
                val cityInfo = CityDistInfo().apply {
                    // The restored city also has to pass the covered-city check in applyCityInfo,
                    // so a cityId of 0 or less ends in resetCity.
                    cityId = sellCarInfo.cityId
                    cityName = sellCarInfo.cityName
                    provId = sellCarInfo.provId
                    distName = sellCarInfo.districtInfo?.districtName ?: ""
                    distId = sellCarInfo.districtInfo?.districtId ?: 0
                }
                applyCityInfo(cityInfo, citiesResult)
            }

        }

    }

    private fun resetCodeInput() {
        // Used after a successful submit: stops the countdown, restores the button text and state,
        // and clears the typed code.
        countDownTimer?.cancel()
        codeButtonEnabled = true
        tv_get_code.text = "获取验证码"
        et_code.setText("")
        updateCodeButtonState(true)
    }

    /** 保存当前车型信息（下次进入页面时恢复） */
    private fun saveCarInfoState() {
        // Standalone mode never writes, so it cannot overwrite the main page's saved choice. Keys
        // match those restoreCarSelection reads, e.g. the series under "series_name".
        if (fromSellCarActivity) return
        val carInfoMap = HashMap<String, String>().apply {
            put("registerDate", sellCarInfo.regDate)
            put("brandId", sellCarInfo.brandId.toString())
            put("seriesId", sellCarInfo.seriesId.toString())
            put("brandName", sellCarInfo.brandName)
            put("series_name", sellCarInfo.seriesName)
        }
        dataLoader.saveMap(sellCarInfoKey, carInfoMap)
    }

    private fun submitSellCar() {
        // Checks run in this order: network, car text, year text, region text, phone present,
        // phone valid, then the code only while its row is visible. The first failure shows a
        // toast and returns.
        if (!AppUtils.isNetworkAvailable(context!!)) {
            showToast("网络开小差了，请检查网络！")
            return
        }

        val brandSeries = tv_sell_car.text
        if (brandSeries == null || !AppUtils.isNotEmpty(brandSeries.toString())) {
            showToast("请选择品牌和车系")
            return
        }

        val regDate = tv_age.text
        if (regDate == null || regDate.isEmpty()) {
            showToast("请选择首次上牌时间")
            return
        }
        val city = tv_sell_city.text
        if (city == null || city.isEmpty()) {
            showToast("请选择车辆所在地区")
            return
        }

        // Trims spaces and control characters from both ends before validating.
        val phone = et_tel.text.toString().trim { it <= ' ' }
        if (!AppUtils.isNotEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }
        if (!AppUtils.isMobilePhone(phone)) {
            showToast("请输入正确的手机号码")
            return
        }

        val verCode = et_code.text?.toString() ?: ""
        if (rl_code.visibility == View.VISIBLE && !AppUtils.isNotEmpty(verCode)) {
            showToast("请输入验证码")
            return
        }

        val filteredChannelNames = joinChannelNames()
        // The agreement box is checked only when the city has channels; without channels the else
        // branch shows 该城市暂无卖车平台.
        if (filteredChannelNames.isNotEmpty()) {
            val trimmed = filteredChannelNames.substring(0, filteredChannelNames.length - 1)
            if (!cb_agreement.isChecked) {
                showToast("您需要先同意并勾选《信息保护及免责声明》")
                return
            }
            sellCarInfo.serverName = trimmed

            // 埋点：填写卖车信息
            EventTracker.getInstance().trackFillSellInfo(sellCarInfo.brandName, sellCarInfo.seriesName, regDate.toString(), city.toString(), phone, joinAliasNames())

            // The loading hint stays until either the success or the error callback hides it.
            net_hint.showLoading("提交中")
            SellCarHelp.submitSellCar(
                sellCarInfo, phone, fromEval, verCode, { successUrl ->
                    net_hint.hide()
                    // 提交成功：按来源页面埋点后打开结果页
                    val callerPage = dataLoader.load(activity!!, "goSell", "")
                    val pageName = if (AppUtils.isBlank(callerPage)) comeFrom else callerPage
                    EventTracker.getInstance().trackPublishSell(EventTracker.getPageName(pageName))
                    resetCodeInput()

                    // The result page gets the server's success URL and the region text as shown.
                    startActivity<SellCarSuccessActivity>(
                        "success_url" to successUrl,
                        "city" to city.toString()
                    )
                }
            ) { error ->
                net_hint.hide()
                toastFromFragment(this, error)
            }

        } else {
            showToast("该城市暂无卖车平台")
        }
    }

    /** 将城市/区县信息应用到界面；城市不在列表中时重置城市 */
    private fun applyCityInfo(cityInfo: CityDistInfo, cities: List<CityInfo>?) {
        // A city is accepted only when the list loaded, its id is positive and the list holds that
        // id. For example, id 11 is applied only if it is present; otherwise resetCity runs.
        val matchedId = cityInfo.cityId
        val isCoveredCity = cities != null && matchedId > 0 && cities.any { city -> city.id == matchedId }
        if (isCoveredCity) {
            sellCarInfo.cityName = cityInfo.cityName
            sellCarInfo.cityId = matchedId
            sellCarInfo.provId = cityInfo.provId
            sellCarInfo.districtInfo = DistrictInfo(cityInfo.distName, cityInfo.distId)
            updateCityText()
            loadChannels(matchedId)
            return
        }

        resetCity()
    }

    private fun updateCityText() {
        val cityName = sellCarInfo.cityName
        val districtInfo = sellCarInfo.districtInfo
        // The district is added in parentheses only when it has a name and a positive id; city X
        // with district Y id 5 shows "X(Y)", and id 0 shows just "X".
        if (districtInfo != null && AppUtils.isNotEmpty(districtInfo.districtName) && districtInfo.districtId > 0) {
            tv_sell_city.text = "$cityName(${districtInfo.districtName})"
            return
        }
        tv_sell_city.text = cityName
    }

    private fun moveCursorToEnd() {
        val length = et_tel.length()
        // With an empty field the selection is left alone.
        if (length > 0) {
            et_tel.setSelection(length)
        }
    }

    private fun showCodeRow() {
        rl_code.visibility = View.VISIBLE
        view_code_line.visibility = View.VISIBLE
    }

    private fun hideCodeRow(resetCodeInput: Boolean) {
        rl_code.visibility = View.GONE
        view_code_line.visibility = View.GONE
        // refreshCodeVisibility passes false, so a running countdown keeps going while the row is
        // hidden.
        if (resetCodeInput) countDownTimer?.cancel()
    }

    private fun updateCodeButtonState(enabled: Boolean) {
        // Clickability and background colour change together; codeButtonEnabled tracks the
        // countdown separately from this visual state.
        if (enabled) {
            tv_get_code.isClickable = true
            tv_get_code.setBackgroundResource(R.drawable.button_2dp_ff9702)
        } else {
            tv_get_code.isClickable = false
            tv_get_code.setBackgroundResource(R.drawable.button_2dp_ccc)
        }
    }

    /** 根据手机号和验证码要求，动态控制验证码区域的显隐/按钮状态 */
    private fun refreshCodeVisibility() {
        val phone = et_tel.text?.toString()
        val isVisibleNow = rl_code.visibility == View.VISIBLE

        // VerCodeHelper decides from the phone and the row's current visibility. When the row is
        // shown, the button is enabled only for a valid number with no countdown running.
        val needCode = VerCodeHelper.isVerCodeRequired(phone, isVisibleNow)

        if (needCode) {
            showCodeRow()
            val phoneNumber = et_tel.text
            val isValid = AppUtils.isMobilePhone(phoneNumber?.toString()) && codeButtonEnabled
            updateCodeButtonState(isValid)
        } else {
            // 不需要验证码时隐藏验证码区域，不取消倒计时
            hideCodeRow(resetCodeInput = false)
        }
    }

    /** 根据上牌年份过滤渠道列表 */
    fun filterChannelsByAge() {
        // Rebuilt from scratch on every call; with no year chosen, every channel is shown.
        filteredChannels.clear()
        val ageText = tv_age.text
        if (ageText.isNullOrEmpty()) {
            filteredChannels.addAll(channelInfos)
            channelAdapter.notifyDataSetChanged()
            return
        }

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // A carAge of 0 or less means no limit. Otherwise a channel stays when the current year
        // minus the first four characters of tv_age is at most carAge. A car registered three
        // years ago keeps a carAge 5 channel and drops a carAge 2 one.
        for (i in channelInfos.indices) {
            val serverAge = channelInfos[i].carAge.toInt()
            if (serverAge > 0) {
                val regYear = ageText.substring(0, 4).toInt()
                val calcuAge = currentYear - regYear
                if (calcuAge <= serverAge) {
                    filteredChannels.add(channelInfos[i])
                }
            } else {
                filteredChannels.add(channelInfos[i])
            }
        }
        channelAdapter.notifyDataSetChanged()
    }

    /** 加载顶部广告、城市和图片列表 */
    override fun onFirstVisible() {
        // Banner, city resolution and images are started together; the city step ends in
        // loadChannels.
        loadTopBanner()
        loadCityFromLocation()
        loadImageList()
    }

    /** 按需加载广告与渠道 */
    override fun onVisible() {
        // The top banner is fetched again only while its URL is missing. Channels reload for
        // sellCarInfo.cityId, which loadChannels skips when they are already loaded.
        if (isEmptyText(bannerImageUrl)) {
            loadTopBanner()
        }
        loadBanner()
        loadChannels(sellCarInfo.cityId)
    }

    /** View 创建完成后初始化：标题栏、广告 banner、协议文字、渠道列表、表单、EventBus */
    override fun onFirstViewCreated() {
        title.text = "卖车"

        icon2.setImageResource(R.drawable.nav_phone_black)
        icon2.onClick {
            UiUtils.showCallDialog(activity)
        }
        val screenWidth = requireContext().getScreenWidth()
        // Keeps a 750:240 width-to-height ratio, roughly 345 px high on a 1080 px wide screen.
        val bannerHeight = (240 * screenWidth / 750 + 0.5f).toInt()
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            bannerHeight
        )
        iv_banner.layoutParams = layoutParams
        // The declaration text links to the agreement page under the server URL.
        val privacyModeration = StyledTextBuilder()
            .appendText("提交代表同意")
            .appendSpan(
                "《信息保护及免责声明》",
                LinkSpan(context, DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement", "信息保护及免责声明")
            )
            .appendText("，并接受合作商来电服务。")

        privacyModeration.applyToWithLinks(tv_agreement)
        // The adapter is attached before setupViews, so channels loaded later have a list to show
        // in.
        ng_channel.adapter = channelAdapter
        setupViews()

        // Guarded so a repeated call does not register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Tapping the surrounding frame toggles the checkbox that submitSellCar requires.
        fl_check.setOnClickListener{
            cb_agreement.isChecked = !cb_agreement.isChecked
        }
    }

    /** 创建内容视图 */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The content view comes from SellCarHelp.inflatePrivacyView with the sell_car_fragment
        // layout.
        return SellCarHelp.inflatePrivacyView(this, R.layout.sell_car_fragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops a running countdown so it cannot update the text view after the fragment is
        // destroyed.
        countDownTimer?.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Hiding clears the stored "goSell" page name, so a later submit falls back to
            // comeFrom unless the value is set again.
            dataLoader.save(activity, "goSell", null)
            return
        }

        // On becoming visible, and in onResume below, the code requirement is checked again and
        // the row is refreshed when the check completes.
        VerCodeHelper.checkNeedCode(context) {
            refreshCodeVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        VerCodeHelper.checkNeedCode(context) {
            refreshCodeVisibility()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(commonEvent: EventType) {
        // After login, the account phone fills the field when hasDeviceId is true, and the cursor
        // moves to the end.
        if (commonEvent == EventType.LOGIN_SUCCESSS) {
            val app = Car300Application.getInstance()
            if (app.hasDeviceId()) et_tel.setText(app.getPhone())
            if (et_tel.length() > 0) {
                et_tel.setSelection(et_tel.length())
            }
        }

        // After the network recovers, channels reload. The banner count and image reload when the
        // URL is known; otherwise the top banner is fetched first.
        if (commonEvent == EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            loadChannels(sellCarInfo.cityId)
            if (AppUtils.isNotEmpty(bannerImageUrl)) {
                loadBanner()
            } else {
                loadTopBanner()
            }
        }
    }
}
