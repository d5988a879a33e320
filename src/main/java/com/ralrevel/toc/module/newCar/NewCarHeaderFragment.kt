/*
 * Builds the new-car home header: a grid of shortcut buttons, a row of quick filter chips that
 * ends in a fixed "more" chip, and a tabbed list showing either discounted series or prices for
 * recently viewed series. When the view is first created, the fragment registers with EventBus,
 * sets up the adapters and builds the tabs. When it is first shown or refreshed, it fetches the
 * buttons and chips. Selecting a tab swaps the list's adapter and fetches that tab's data, and
 * rankClass records which item type the list holds so late replies meant for the other tab are
 * dropped. Browsing history is a JSON list in preferences under "newCarHistory", written when
 * sticky history events arrive and read to decide whether the second tab exists.
 */
package com.ralrevel.toc.module.newCar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.event.Event
import app.net.HttpClient

import analytics.Track
import app.extensions.NumberUtils

import app.extensions.PrefUtil
import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import app.security.sign.SignUtil

import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.ItemColorDecoration
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewCarDataInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.data.newcar.NewCarHistoryInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.adv_filter.data.Condition
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.onTabSelectedListener
import com.ralrevel.toc.data.new_car.NewCarFilter
import com.ralrevel.toc.data.new_car.NewCarHisPrice
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.WebLinkHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.module.CityInfoLoader
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.json.JSONObject

/**
 * 新车首页头部：快捷按钮、快捷选车条件，以及【特价新车】【浏览历史】两个选项卡对应的列表。
 */
class NewCarHeaderFragment : BaseFragment() {
    /**
     * Sentinel chip appended after the server's chips; the chip binder compares each item with
     * this instance to give it its own colour and click action.
     */
    private val moreButton = HomeBuyCar.HomeFilterButton("查看更多")
    /**
     * Host hooks: onRefresh fires before the home and buttons requests, and onFinish fires on each
     * of their replies, so one refresh produces two start/finish pairs.
     */
    var listener: LoadCallback? = null
    // 当前列表展示的数据类型，用于丢弃与当前选项卡不符的请求结果
    private var rankClass: Class<*>? = null
    /**
     * Makes the label bold and grows it from 0.67 to full scale while sliding it up 3dp to rest,
     * or does the reverse for a deselected tab, all over 300 ms; the typeface change is skipped
     * when the label cannot be found.
     */
    private fun animateTab(tab: TabLayout.Tab?, select: Boolean) {
        val tabText = getTabTextView(tab)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        if (select) {
            tabText?.typeface = Typeface.DEFAULT_BOLD// 加粗
            // The 3dp offset takes its density from the activity, else the fragment context, else
            // the application, so the conversion still works while the fragment is detached.
            animatorSet.play(ObjectAnimator.ofFloat(tabText, "scaleX", 0.67f, 1f))
                    .with(ObjectAnimator.ofFloat(tabText, "scaleY", 0.67f, 1f))
                    .with(ObjectAnimator.ofFloat(tabText, "translationY", (activity ?: context ?: Car300Application.instance).dip(3).toFloat(), 0f))
        } else {
            tabText?.typeface = Typeface.DEFAULT
            animatorSet.play(ObjectAnimator.ofFloat(tabText, "scaleX", 1f, 0.67f))
                    .with(ObjectAnimator.ofFloat(tabText, "scaleY", 1f, 0.67f))
                    .with(ObjectAnimator.ofFloat(tabText, "translationY", 0f, (activity ?: context ?: Car300Application.instance).dip(3).toFloat()))
        }
        animatorSet.start()
    }

    /**
     * Shows at most five buttons in one grid row, with the span count equal to the number shown:
     * three buttons give three columns, and eight are cut to the first five in five columns. A
     * null or empty list leaves the previous grid as it was.
     */
    private fun bindButtonList(buttons: List<NewCarDataInfo.ButtonsBean>?) {
        if (buttons.isNullOrEmpty()) return
        var size = buttons.size
        // subList gives a view of the first five, and also{} records the clipped size for the span
        // count.
        val list = if (size <= 5) buttons else buttons.subList(0, 5).also { size = 5 }
        requireView().findViewById<RecyclerView>(R.id.rv_button).layoutManager =
                CantVerticallyScrollGradLayoutManager(requireContext(), size)
        (requireView().findViewById<RecyclerView>(R.id.rv_button).adapter as? RBAdapter<NewCarDataInfo.ButtonsBean>)?.setItems(list)
    }

    /**
     * A chip click opens either the price search for a single brand or the result screen with the
     * chip's condition plus the current city.
     */
    private fun onFilterClick(button: HomeBuyCar.HomeFilterButton) {
        Track().addParam("来源", "新车首页区快捷条件").addParam("条件", button.title).logEvent("新车-快捷选车")
        val conditionInfo = button.conditionInfo
        val options = conditionInfo?.options
        val option = options?.get(0)
        // Only the first option is checked; a missing brand id or name falls back to "0" or empty,
        // and either one fails the test below.
        val modelId = option?.brandId ?: "0"
        val name = option?.brandName ?: ""
        // Brand id "12" with a non-empty name opens the brand search; id "0", a non-numeric id or
        // an empty name falls through to the condition path.
        if (NumberUtils.parseInt(modelId) > 0 && isNotEmptyText(name)) {
            val map = HashMap<String, String>()
            map["brand"] = modelId
            map["brand_name"] = name
            requireActivity().startActivity<NewCarPriceActivity>("NewCarSearchMap" to map)
        } else {
            // When toCondition() yields null, the click does nothing beyond the tracking event.
            val condition = button.toCondition()
            if (condition != null) {
                val ctx = context
                val cityInfo = if (ctx != null) CityInfoLoader.loadCityInfo(ctx) else null
                val optionInfo = JSONObject()
                optionInfo.put("city_id", cityInfo?.id)
                optionInfo.put("prov_id", cityInfo?.provinceId)
                // The second condition is a city filter: its option value is the JSON text holding
                // the city and province ids, and its label is the city name.
                requireActivity().startActivity<SelectResultActivity>("conditions" to arrayListOf(condition,
                        Condition("cities", "city", arrayListOf(com.ralrevel.adv_filter.data.Option("cities", optionInfo.toString(), cityInfo?.cityName ?: "")), "地区")))
            }
        }
    }

    // 通过反射取得 TabView 内部的 textView
    private fun getTabTextView(tab: TabLayout.Tab?): TextView? {
        // A null tab or view, or any reflection failure such as the field not existing in the
        // Material library's TabView, is printed and yields null.
        try {
            if (tab == null) return null
            val tabView = tab.view ?: return null        //获取tab实例tab
            val field = tabView.javaClass.getDeclaredField("textView")
            field.isAccessible = true
            val obj = field.get(tabView)
            return obj as? TextView
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Wires tab selection so that index 1 shows history and any other index the discount list. It
     * then builds one or two tabs from the saved history, adds the list spacing once and hooks up
     * the "more" area.
     */
    private fun initTabs() {
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            onTabSelectedListener {
                assignSelectedCallback {
                    animateTab(it, true)
                    Track()
                            .addParam("标签名称", it?.text.toString())
                            .logEvent("新车首页标签切换")
                    if (it?.position == 1) {
                        showHistoryList()
                    } else {
                        showRankList()
                    }
                }
                assignUnselectedCallback {
                    animateTab(it, false)
                }
            }
        }
        //检查浏览历史是否存在历史信息来决定显示几选项卡
        val history = PrefUtil.getString(requireContext(), "newCarHistory")
        // A missing key gives null, and both null and an empty stored list lead to a single tab.
        val list: List<NewCarHistoryInfo>? = if (history == null) null else Gson().fromJson<List<NewCarHistoryInfo>>(history, HistoryListTypeTokenForTabs().type)

        // Must run after the listener is attached, because adding the selected tab fires the
        // selection callback, and that callback is what first fills the list.
        buildTabs(list?.isNotEmpty() ?: false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).let {
            // The count check stops a second 8dp decoration being stacked if this runs again on
            // the same view.
            if (it.itemDecorationCount == 0) {
                val h8 = (activity ?: context ?: Car300Application.instance).dip(8)
                it.addItemDecoration(ItemColorDecoration(h8))
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_more).setOnClickListener {
            Track().addParam("来源", "新车首页底价特卖模块").logEvent("进入底价新车列表")
            requireActivity().startActivity<NewCarListActivity>()
        }
    }

    /**
     * Rebuilds every tab and keeps the previous selection: going from one tab to two with tab 0
     * selected re-selects tab 0, and when nothing was selected (position -1) tab 0 is selected.
     */
    private fun buildTabs(twoTabs: Boolean) {
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            // Read before removeAllTabs, which clears the selection.
            val defSelectIndex = if (selectedTabPosition < 0) 0 else selectedTabPosition
            removeAllTabs()
            val tabs = if (!twoTabs) arrayOf("特价新车") else arrayOf("特价新车", "浏览历史")

            tabs.forEachIndexed { index, tabName ->
                val tab = newTab()
                tab.text = tabName
                // Padding is zeroed on each TabView; animateTab then gives unselected labels their
                // starting 0.67 scale.
                ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
                val select = index == defSelectIndex
                // Adding with select=true triggers the selected callback from initTabs, which
                // loads that tab's list.
                addTab(tab, select)
                animateTab(tab, select)
            }
        }
    }

    /**
     * Fetches discounted series and fills the list only while the discount tab is still active; a
     * failed, null or empty reply keeps what is shown.
     */
    private fun loadBuyCarRank() {
        HttpClient.fromFragment(this).params(ApiClient.defaultParams())
                .path("home/buy_car")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<com.ralrevel.toc.data.home_v2.HomeBuyCar>>() {
                    override fun onSuccess(info: JsonObjectInfo<com.ralrevel.toc.data.home_v2.HomeBuyCar>?) {
                        if (!HttpClient.isSuccess(info)) {
                            return
                        }
                        info!!.data?.randList?.run {
                            if (isEmpty()) return
                            // Drops the reply if the user switched to history meanwhile, since the
                            // adapter would then hold PriceInfo items.
                            if (rankClass != com.ralrevel.toc.data.home_v2.HomeBuyCar.BuyCarRank::class.java) return
                            (requireView().findViewById<RecyclerView>(R.id.rv_list).adapter as? RBAdapter<com.ralrevel.toc.data.home_v2.HomeBuyCar.BuyCarRank>)?.setItems(this)
                        }
                    }
                })
    }

    /**
     * Fetches the quick chips and binds them with moreButton last. A null chip list leaves the
     * chips unchanged, and the nullable view lookup ignores a reply that arrives after the view is
     * gone.
     */
    private fun loadFilterButtons() {
        listener?.onRefresh()
        HttpClient.fromFragment(this).params(ApiClient.defaultParams())
                .path("new_car/buttons")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<NewCarFilter>>() {
                    override fun onSuccess(info: JsonObjectInfo<NewCarFilter>?) {
                        // Called before the success check, so the host's loading state ends even
                        // when the server reports an error.
                        listener?.onFinish()
                        if (!HttpClient.isSuccess(info)) {
                            return
                        }
                        val buttons = info!!.data.quickBuyCar
                        if (buttons != null) {
                            // The sentinel is added to a copy, leaving the server's list
                            // untouched.
                            val list = buttons.toMutableList()
                            list.add(moreButton)
                            (this@NewCarHeaderFragment.view?.findViewById<RecyclerView>(R.id.rv_filter)?.adapter as? RBAdapter<HomeBuyCar.HomeFilterButton>)?.setItems(list)
                        }
                    }

                    override fun onFailed(s: String?) {
                        listener?.onFinish()
                    }
                })
    }

    /**
     * Joins the stored series ids with commas, newest first, so ids 10, 25 and 7 become "10,25,7".
     * It signs that string and requests pictures and prices for those series.
     */
    private fun loadHistoryPrices() {
        val history = PrefUtil.getString(requireContext(), "newCarHistory")
        val historyList: List<NewCarHistoryInfo>? = if (history == null) null else Gson().fromJson<List<NewCarHistoryInfo>>(history, HistoryListTypeTokenForPrices().type)

        val ids = historyList?.map { it.series_id }?.reduce { acc, s -> "$acc,$s" }
        // With no saved history the ids are null and no request is sent.
        if (ids != null) {
            HttpClient.fromFragment(this).params(ApiClient.defaultParams())
                    .param("series_id", ids)
                    .param("sign", SignUtil.sign(context, ids))
                    .path("util/series/pic_price")
                    .request(object : HttpClient.HttpCallback<JsonObjectInfo<NewCarHisPrice>>() {
                        override fun onSuccess(info: JsonObjectInfo<NewCarHisPrice>?) {
                            if (!HttpClient.isSuccess(info)) {
                                return
                            }
                            info?.data?.list?.apply {
                                if (isNullOrEmpty()) return
                                // Same guard as the discount list: the reply is ignored unless the
                                // history tab is still active.
                                if (rankClass != NewCarHisPrice.PriceInfo::class.java) return
                                (this@NewCarHeaderFragment.view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter as? RBAdapter<NewCarHisPrice.PriceInfo>)?.setItems(this)
                            }
                        }
                    })
        }
    }

    /**
     * Requests the header with the current city and province ids, but binds only the shortcut
     * buttons from the reply.
     */
    private fun loadHomeData() {
        listener?.onRefresh()
        val ctx = requireContext()
        // Unlike onFilterClick, this needs an attached context because requireContext throws
        // otherwise.
        val cityInfo = CityInfoLoader.loadCityInfo(ctx)
        HttpClient.fromFragment(this).params(ApiClient.defaultParams())
                .param("city", cityInfo.id.toString())
                .param("prov", cityInfo.provinceId.toString())
                .path("home/newcar_home")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<NewCarDataInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<NewCarDataInfo>?) {
                        listener?.onFinish()
                        if (!HttpClient.isSuccess(info)) return
                        val record = info!!.data.buttons
                        bindButtonList(record)
                    }

                    override fun onFailed(s: String?) {
                        listener?.onFinish()
                    }
                })
    }

    /**
     * Installs a two-column adapter for discounted series, records its item type in rankClass,
     * shows the "more" area, then loads the data.
     */
    private fun showRankList() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = CantVerticallyScrollGradLayoutManager(requireContext(), 2)
            adapter = RBAdapter<com.ralrevel.toc.data.home_v2.HomeBuyCar.BuyCarRank>(this@NewCarHeaderFragment.context)
                    .setLayoutId(R.layout.item_home_v2_buy_car_rank)
                    .setBindListener { holder, item ->
                        createLoader(holder.getView<ImageView>(R.id.iv_car_pic))
                                .placeholder(R.drawable.home_normal_tiaoche)
                                .error(R.drawable.home_normal_tiaoche)
                                .load(item.seriesImg)
                        holder.setText(R.id.tv_series, item.seriesName)
                        // The price line reads as a label followed by "<price>万" coloured
                        // 0xFFFF6600.
                        holder.setText(com.caltevio.activity.R.id.tv_price, StyledTextBuilder()
                                .appendText("底价售: ")
                                .appendSpan("${item.price}万", ForegroundColorSpan(0xFFFF6600.toInt())))
                        holder.setText(R.id.tv_reduce_price, "降 ${item.reducePrice}万")
                        // A tap opens the floor-price H5 page on its floorPriceCar tab, passing
                        // the series id and name and HomeFragment as the calling class.
                        holder.itemView.setOnClickListener {
                            Track().addParam("来源", "新车首页特价新车").logEvent("进入新车车系详情页")
                            val data = Intent().apply {
                                putExtra("h5_tab", "floorPriceCar")
                                putExtra("series", item.seriesId)
                                putExtra("series_name", item.seriesName)
                                putExtra("last_class_name", "HomeFragment")
                            }
                            WebLinkHelper.openFloorPriceH5(activity, data)
                        }
                    }
        }
        // Set before loadBuyCarRank so the reply passes its type check.
        rankClass = com.ralrevel.toc.data.home_v2.HomeBuyCar.BuyCarRank::class.java
        requireView().findViewById<FrameLayout>(R.id.fl_more).show()
        loadBuyCarRank()
    }

    /**
     * Mirrors showRankList for history items: the "more" area is hidden and prices load for the
     * stored series.
     */
    private fun showHistoryList() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = CantVerticallyScrollGradLayoutManager(requireContext(), 2)
            adapter = RBAdapter<NewCarHisPrice.PriceInfo>(this@NewCarHeaderFragment.context)
                    .setLayoutId(R.layout.item_new_car_his)
                    .setBindListener { holder, item ->
                        holder.setText(R.id.tv_series, item.seriesName)
                        holder.setText(com.caltevio.activity.R.id.tv_price, item.priceRangeText)
                        createLoader(holder.getView<ImageView>(R.id.iv_car_pic))
                                .placeholder(R.drawable.home_normal_tiaoche)
                                .error(R.drawable.home_normal_tiaoche)
                                .load(item.seriesPic)
                        // Unlike the discount items, no h5_tab extra is passed here.
                        holder.itemView.setOnClickListener {
                            val data = Intent().apply {
                                putExtra("series", item.seriesId)
                                putExtra("series_name", item.seriesName)
                                putExtra("last_class_name", "HomeFragment")
                            }
                            Track().addParam("来源", "新车首页浏览历史").logEvent("进入底价新车详情")
                            WebLinkHelper.openFloorPriceH5(activity, data)
                        }
                    }
        }
        // Set before loading so the price reply is accepted.
        rankClass = NewCarHisPrice.PriceInfo::class.java
        requireView().findViewById<FrameLayout>(R.id.fl_more).hide()
        loadHistoryPrices()
    }

    /**
     * Stamps the entry with the current time and merges it into the stored list. An equal entry
     * only has its time updated before the list is re-sorted; a new entry goes first and the list
     * is capped at six. The result is written back as JSON.
     */
    private fun saveHistory(info: NewCarHistoryInfo) {
        info.time = System.currentTimeMillis()
        val history = PrefUtil.getString(requireContext(), "newCarHistory")
        val list: MutableList<NewCarHistoryInfo>? = if (history == null) null else Gson().fromJson<List<NewCarHistoryInfo>>(history, HistoryListTypeTokenForSave().type)?.toMutableList()
        var saveList = list ?: arrayListOf()
        // Matching uses NewCarHistoryInfo's equals, not identity.
        val indexOf = saveList.indexOf(info)
        if (indexOf >= 0) {
            saveList[indexOf].time = info.time
            // The order comes from NewCarHistoryInfo's own comparison.
            saveList.sort()
        } else {
            saveList.add(0, info)
            if (saveList.size > 6) {
                // Six stored entries plus a new one make seven, so the entry at index 6 is
                // dropped.
                saveList = saveList.subList(0, 6)
            }
        }
        PrefUtil.putString(requireContext(), "newCarHistory", JsonUtil.listToJson(saveList))
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_car_header, container, false)
    }

    /**
     * Pairs with the registration in onFirstViewCreated, so history events stop once the view,
     * which the handler needs through requireView, is destroyed.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Loads the top sections only; the tab list was already loaded by tab selection during
     * initTabs.
     */
    override fun onFirstVisible() {
        loadHomeData()
        loadFilterButtons()
    }

    /** Loads the header's data again, as on first showing. */
    fun refresh() {
        loadHomeData()
        loadFilterButtons()
    }

    /**
     * Registering with EventBus also delivers any pending sticky history event to onUpdateHistory
     * right away.
     */
    override fun onFirstViewCreated() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_button).adapter = RBAdapter<NewCarDataInfo.ButtonsBean>(context)
                .setLayoutId(R.layout.item_new_car_buttons_1)
                .setBindListener(ButtonBinder)
        requireView().findViewById<RecyclerView>(R.id.rv_filter).apply {
            adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(this@NewCarHeaderFragment.context)
                    .setLayoutId(R.layout.item_home_v2_filter)
                    .setBindListener { holder, item ->
                        (holder.itemView as TextView).apply {
                            text = item.title
                            // Only the sentinel gets the orange colour and the "select new car"
                            // screen; every other chip goes through onFilterClick.
                            if (item == moreButton) {
                                textColorResource = R.color.yellow_ff6600
                                setOnClickListener {
                                    requireActivity().startActivity<NewCarPriceActivity>("select" to "filter", "title" to "选择新车")
                                }
                            } else {
                                textColorResource = R.color.gray_333333
                                setOnClickListener {
                                    onFilterClick(item)
                                }
                            }
                        }
                    }
            // The chips form five columns.
            layoutManager = CantVerticallyScrollGradLayoutManager(requireContext(), 5)
            // Same guard as the list spacing, for a 10dp decoration.
            if (itemDecorationCount <= 0) {
                val h10 = (activity ?: this@NewCarHeaderFragment.context ?: Car300Application.instance).dip(10)
                addItemDecoration(ItemColorDecoration(h10))
            }
        }
        initTabs()
    }

    /**
     * Being sticky, a history event posted while this fragment was not registered is still
     * received once it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUpdateHistory(e: Event.EventType?) {
        if (e != null && e == Event.EventType.NEW_CAR_HISTORY) {
            // Removing the sticky event stops it being delivered again on a later registration.
            EventBus.getDefault().removeStickyEvent(e)
            // Any NEW_CAR_HISTORY event must carry a NewCarHistoryInfo as its value, or this cast
            // throws.
            saveHistory(e.value as NewCarHistoryInfo)
            EventBus.getDefault().removeStickyEvent(e)
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
            // The first saved entry adds the history tab, and buildTabs keeps the current
            // selection.
            if (tabLayout.tabCount < 2) {
                buildTabs(true)
            }
            // Prices reload only when history is the visible tab; otherwise they load when that
            // tab is selected.
            if (requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition != 1) return
            loadHistoryPrices()
        }
    }

    /**
     * Like refresh, but also reloads the active tab's list: index 1 loads history, any other index
     * loads discounts.
     */
    fun refreshData() {
        loadHomeData()
        loadFilterButtons()
        if (requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition != 1) {
            loadBuyCarRank()
        } else {
            loadHistoryPrices()
        }
    }

    /**
     * Binds a shortcut button's title and icon, using the default drawable while loading and on
     * error.
     */
    private object ButtonBinder : ItemBinder<NewCarDataInfo.ButtonsBean> {
        override fun convert(holder: HolderHelper, item: NewCarDataInfo.ButtonsBean) {
            holder.setText(com.caltevio.activity.R.id.tv_name, item.title)
            createLoader(holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon))
                    .placeholder(R.drawable.majia_icon_default)
                    .error(R.drawable.majia_icon_default)
                    .load(item.icon)
            // The bound reference captures this item, so each row calls its own onClick.
            holder.itemView.setOnClickListener(item::onClick)
        }
    }

    /**
     * Each of the three identical TypeToken subclasses serves one reader, and the subclass keeps
     * the List<NewCarHistoryInfo> type so Gson builds typed elements.
     */
    class HistoryListTypeTokenForTabs : TypeToken<List<NewCarHistoryInfo>>()

    class HistoryListTypeTokenForPrices : TypeToken<List<NewCarHistoryInfo>>()

    class HistoryListTypeTokenForSave : TypeToken<List<NewCarHistoryInfo>>()

    /**
     * Implemented by the host to show and hide a loading state around the header requests.
     */
    interface LoadCallback {
        fun onRefresh()
        fun onFinish()
    }
}
