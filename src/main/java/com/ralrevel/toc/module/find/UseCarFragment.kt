/*
 * Builds a tab whose refreshable list has a header for the user's car (violations, valuation,
 * model choices, a paged grid of service buttons) above either a paged topic list or a filterable
 * store list. createContentView picks the mode once per view through useFilterLayout, and
 * onFirstViewCreated attaches the matching adapter, load-more and refresh listeners.
 * onFirstVisible, pull-to-refresh and EventBus events lead back to loadCarService plus either
 * loadInformation or reloadFilters. In filter mode the three CarSpinner tags hold the selected
 * option ids: they feed loadCarList, are saved through AppPrefs.SelectionPrefs, and are restored
 * from oilConfig. pageIndex is shared by both list loaders.
 */
package com.ralrevel.toc.module.find

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Track
import app.extensions.PrefUtil
import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.loadRoundedRadius

import com.ralrevel.basic_utils.parseFloat

import com.ralrevel.basic_utils.parseInt

import app.extensions.toggleInvisible

import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import app.net.HttpClient.HttpCallback

import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.activity.SellCarActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.FullScreenPopupWindow
import com.privetor.component.LineChartView
import com.caltevio.component.NoItemLineChartView
import com.privetor.component.refresh.RefreshLayout
import com.privetor.component.refresh.RefreshLayout.FirstVisibleListener
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import com.privetor.data.BaseAssessInfo
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.service.CarServiceInfo
import com.privetor.data.service.CarServiceInfo.CarInfoBean
import com.privetor.data.service.CarServiceInfo.CarInfoBean.ModelBean
import com.privetor.data.service.CarServiceInfo.TopBotton
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.PagerListView
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.PopupHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.find.bean.OptionItem
import com.ralrevel.toc.module.find.bean.XiaoJuOilConfigBean
import com.ralrevel.toc.module.find.oil.XiaoJuOilHelper
import com.ralrevel.toc.module.find.widget.CarSpinner
import com.ralrevel.toc.module.myCar.MyCarNavigator
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.extensions.show
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * 用车页面。
 */
class UseCarFragment : BaseFragment() {

    companion object {
        /**
         * Sent as the page size to fetchStoreList only; the topic list request sends just the page
         * number.
         */
        const val PAGE_SIZE = 20
    }

    /**
     * Inflated with no parent on first access. onFirstViewCreated adds it as a list header only
     * outside check mode, but the bind methods still write into it either way.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.layout_use_car_header, null)
    }
    /** 筛选栏中的三个独立下拉选项。 */
    private lateinit var filtrateOilView: CarSpinner
    /**
     * Like the other two spinners, this is assigned only in createContentView when useFilterLayout
     * is true. Reading any of them in topic-list mode throws UninitializedPropertyAccessException.
     */
    private lateinit var filtrateBrandView: CarSpinner
    private lateinit var filtrateSortView: CarSpinner
    /** 加油门店列表适配器。 */
    private var filterHelper: OilStoreAdapter? = null

    // ========== 小橘加油相关字段 ==========
    /** 当前选中的门店 ID。 */
    private var storeId: String? = null
    /** 是否使用带筛选栏的门店列表布局，否则为资讯分页列表。 */
    private var useFilterLayout = false
    /**
     * Set when the add-car tap has to log in first. The next bindMyCarInfo call that finds no
     * bound car clears it and opens the edit page.
     */
    private var needOpenMyCar = false

    /**
     * Holds the open filter popup so that showFilterPopup can dismiss it before showing another.
     */
    private var popupWindow: FullScreenPopupWindow? = null
    /** 小橘加油配置（筛选选项、默认值）。 */
    private var oilConfig: XiaoJuOilConfigBean? = null

    /** 列表分页加载的当前页码。 */
    private var pageIndex = 1

    /**
     * Also serves as the pull-to-refresh handler and the REFRESH_USE_CAR handler, so every full
     * reload goes through here. In filter mode the list reload goes through loadOilConfig, which
     * reuses a cached config.
     */
    override fun onFirstVisible() {
        loadCarService()
        if (useFilterLayout) {
            reloadFilters()
        } else {
            loadInformation(true)
        }
    }

    /**
     * Maps the city name saved under HomeLeftTopCityName to city and province ids through Data. It
     * sends them with the default API params, and on reply stops the refresh spinner and rebinds
     * the header.
     */
    private fun loadCarService() {
        val city = PrefUtil.getString(context!!, "HomeLeftTopCityName")
        val cityId = Data.getCityID(city)
        val provId = Data.getProvId(city)
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).resetLoadMore()
        HttpClient.fromFragment(this)
            .url("util/service/car_service")
            .addParam("city", "$cityId")
            .addParam("prov", "$provId")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .get(object : HttpCallback<JsonObjectInfo<CarServiceInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<CarServiceInfo>?) {
                    // A reply that fails HttpClient.isSuccess goes through onFailed, so the
                    // spinner is still stopped and a toast is shown.
                    if (!HttpClient.isSuccess(data)) {
                        onFailed(data?.msg)
                        return
                    }
                    val bean = data!!.data
                    rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).finishRefreshing()
                    bindCarServiceInfo(bean)
                }

                override fun onFailed(msg: String?) {
                    rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).finishRefreshing()
                    // The fixed network message is used when the server gives no text.
                    showToast(msg ?: "网络开小差了，请检查网络！")
                }
            })
    }

    /**
     * With refresh true, pageIndex goes back to 1 before the request is built, so it asks for page
     * 1. The request posts module_type 2, column_id -1 and the city id to topic/list. Example: a
     * refresh asks for page 1 and leaves pageIndex at 2, so the next load-more asks for page 2.
     */
    private fun loadInformation(refresh: Boolean) {
        val listView = rootView.findViewById<RefreshLayout>(com.caltevio.activity.R.id.rl_user_car_list)
        if (refresh) {
            pageIndex = 1
            listView.resetLoadMore()
        }
        val city = PrefUtil.getString(context!!, "HomeLeftTopCityName")
        HttpClient.fromFragment(this)
            .addParam("page", "" + pageIndex)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("module_type", "2")
            .addParam("column_id", "-1")
            .addParam("city", "${Data.getCityID(city)}")
            .url("topic/list")
            .doPost(object : HttpCallback<JsonObjectInfo<InformationInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<InformationInfo>) {
                    if (!HttpClient.isSuccess(data)) {
                        onFailed(data.msg)
                        return
                    }
                    val videoListInfo = data.data
                    val list = videoListInfo.info
                    // pageIndex advances only on success, so a failed page is asked for again with
                    // the same number on the next load-more.
                    pageIndex++
                    if (refresh) {
                        // The refresh flag decides which RefreshLayout callback receives the page.
                        listView.onDataAppended(list)
                    } else {
                        listView.onLoadSuccess(list)
                    }
                }

                // Unlike loadCarService, this passes the server message through unchanged, even
                // when it is null.
                override fun onFailed(msg: String?) {
                    listView.finishRefreshing()
                    showToast(msg)
                }
            })
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater must be non-null, or the !! throws.
        val root = inflater!!.inflate(R.layout.fragment_use_car, container, false)!!
        // 仅当不在审核模式且小橘加油开启时使用筛选布局（否则为资讯分页列表）。
        useFilterLayout = !AppCheckManager.appCheckEnabled && XiaoJuOilHelper.isXiaojuOilEnabled()
        if (useFilterLayout) {
            filtrateOilView = root.findViewById(R.id.filtrate_oil_type)
            filtrateBrandView = root.findViewById(R.id.filtrate_pro_type)
            filtrateSortView = root.findViewById(R.id.filtrate_sort_type)
        }
        return root
    }

    /**
     * Unregistering before the view goes away keeps refresh() from running against a destroyed
     * rootView.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered guard is needed because onViewCreated runs again when the view is
        // recreated, and EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs once per view. It attaches the header unless check mode is on, then wires either the
     * store list with filters or the topic list.
     */
    override fun onFirstViewCreated() {
        // 审核模式下不添加车况头部视图。
        if (!AppCheckManager.appCheckEnabled) {
            val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
            refreshLayout.addHeader(headerView)
        }

        if (useFilterLayout) {
            // 带筛选栏和门店列表。
            initRefreshWithFilter()
        } else {
            // 车况头部 + 分页资讯列表。
            val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
            // Topic mode: load-more fetches the next topic page, the footer is removed, and
            // pull-to-refresh reruns onFirstVisible.
            refreshLayout.setAdapter(UseCarAdapter(refreshLayout))
                .setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        loadInformation(false)
                    }
                })
                .removeFooter()
                .setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        onFirstVisible()
                    }
                })
        }
    }

    /**
     * 初始化带筛选栏的刷新列表。
     * 设置筛选状态监听、适配器、加载更多和下拉刷新。
     */
    private fun initRefreshWithFilter() {
        // 筛选项展开/收起时显示或隐藏选项弹窗。
        filtrateOilView.stateListener = { active ->
            showFilterPopup(active, filtrateOilView, 0, getTagString(filtrateOilView))
        }
        // Index 0 is oil, 1 is brand and 2 is sort, matching the oilConfig lists chosen in
        // showFilterPopup. Each spinner passes its current tag as the preselected id.
        filtrateBrandView.stateListener = { active ->
            showFilterPopup(active, filtrateBrandView, 1, getTagString(filtrateBrandView))
        }
        filtrateSortView.stateListener = { active ->
            showFilterPopup(active, filtrateSortView, 2, getTagString(filtrateSortView))
        }

        // 创建门店列表适配器并监听筛选和门店选择。
        val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
        // The adapter reports filter taps, store taps and requests to jump to the filters through
        // the listener set here.
        filterHelper = OilStoreAdapter(refreshLayout).also { adapter ->
            adapter.listener = (object : OilStoreAdapter.OnFilterListener {
                override fun onFilterChanged(view: CarSpinner, type: Int, activate: Boolean) {
                    // The spinner reported by the adapter anchors the popup. The fragment's own
                    // spinner at that index is set to the same active state.
                    when (type) {
                        0 -> { filtrateOilView.state = activate; showFilterPopup(activate, view, 0, getTagString(view)) }
                        1 -> { filtrateBrandView.state = activate; showFilterPopup(activate, view, 1, getTagString(view)) }
                        2 -> { filtrateSortView.state = activate; showFilterPopup(activate, view, 2, getTagString(view)) }
                    }
                }

                // storeId is stored first because showCarFilter reads the field, possibly only
                // after the dialog is confirmed.
                override fun onStoreSelected(storeId: String) {
                    // 未确认过时先弹窗，确认后再继续并记录。
                    this@UseCarFragment.storeId = storeId
                    // Until the flag is marked, every store tap shows the permission dialog, and
                    // the store is handled only from its callback. If the dialog is left without
                    // that callback, the flag stays unset.
                    if (!AppPrefs.SelectionPrefs.isClickedXy()) {
                        XiaoJuOilHelper.showLocationPermissionDialog(
                            context as Activity
                        ) {
                            showCarFilter()
                            AppPrefs.SelectionPrefs.markClickedXy()
                        }
                    } else {
                        showCarFilter()
                    }
                }

                override fun onFilterRequested() {
                    // 将列表滚动到筛选栏位置。
                    val rl = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
                    // Position 1 is the first index at which the first-visible callback below
                    // shows the filter container.
                    rl.listView.setSelection(1)
                }
            })
        }
        // Filter mode: load-more asks for the next store page without resetting it, and refresh
        // reruns onFirstVisible, which goes through the config path.
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).setAdapter(filterHelper)
            .setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore() {
                    loadCarListByLocation(false)
                }
            })
            .removeFooter()
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() = onFirstVisible()
            })

        // 第一个可见项 >= 1 时显示悬浮筛选栏。
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
            .setFirstVisibleItemCallBack(object : FirstVisibleListener {
                override fun onFirstVisibleItem(firstVisibleItem: Int) {
                    val llFilialContainer = rootView.findViewById<LinearLayout>(R.id.frm_filiter_container)
                    // Example: item 0 scrolled off gives firstVisibleItem 1, so the container
                    // shows; scrolling back to 0 hides it again.
                    llFilialContainer.visibility = if (firstVisibleItem >= 1) View.VISIBLE else View.GONE
                }
            })
    }

    // ========== 小橘加油相关功能方法 ==========

    /**
     * 加载配置后应用筛选选择，并刷新门店列表。
     */
    private fun reloadFilters() {
        // Passing true makes the store load start again from page 1 once the config is available.
        loadOilConfig(true)
    }

    /**
     * 将 oilConfig 中的配置选项应用到三个筛选选项上。
     */
    private fun applyOilConfig() {
        // The saved ids are read here and matched against the config lists; when oilConfig is null
        // nothing is applied.
        val savedOil = AppPrefs.SelectionPrefs.getOilType()
        val savedPro = AppPrefs.SelectionPrefs.getProType()
        val savedSort = AppPrefs.SelectionPrefs.getSortType()
        oilConfig?.let { config ->
            applyFilterOption(0, savedOil, config.oil_type)
            applyFilterOption(1, savedPro, config.oil_brand)
            applyFilterOption(2, savedSort, config.sort_type)
            // 更新筛选适配器中的选择
            filterHelper?.setFilterSpinners(filtrateOilView, filtrateBrandView, filtrateSortView)
        }
    }

    /**
     * A null or empty option list leaves the spinner unchanged.
     */
    private fun applyFilterOption(type: Int, savedId: String?, options: List<OptionItem>?) {
        if (options.isNullOrEmpty()) return
        // A saved id that matches an option goes to selectOption with that match.
        val matched = options.firstOrNull { it.id == savedId }
        val default = if (!savedId.isNullOrEmpty() && matched != null) {
            selectOption(type, matched, options)
        } else {
            // 油品类型优先使用服务器下发的默认值
            if (type == 0) {
                oilConfig?.oil_type_default ?: options[0]
            } else {
                selectOption(type, matched, options)
            }
        }
        // A null choice leaves the spinner as it was. Otherwise the name goes into the text and
        // the id into the tag, which the list requests read later.
        if (default != null) {
            when (type) {
                0 -> { filtrateOilView.setText(default.name); filtrateOilView.tag = default.id }
                1 -> { filtrateBrandView.setText(default.name); filtrateBrandView.tag = default.id }
                2 -> { filtrateSortView.setText(default.name); filtrateSortView.tag = default.id }
            }
        }
    }

    /**
     * 从后端获取小橘加油选项配置（oil_type、oil_brand、sort_type）。
     * @param autoLoadCars 传给门店列表加载的刷新标记。
     */
    private fun loadOilConfig(autoLoadCars: Boolean) {
        // A cached config is reused without a network call. A fetch that returns null leaves
        // oilConfig null, so the next call fetches again.
        if (!XiaoJuOilHelper.isXiaojuOilEnabled()) return

        if (oilConfig != null) {
            applyOilConfig()
            loadCarListByLocation(autoLoadCars)
            return
        }

        // With no context, nothing is fetched or loaded.
        context?.let { ctx ->
            XiaoJuOilHelper.fetchOilOptions(ctx) { config ->
                oilConfig = config
                // 配置获取成功后才应用并加载。
                if (oilConfig != null) {
                    applyOilConfig()
                    loadCarListByLocation(autoLoadCars)
                }
            }
        }
    }

    /**
     * 按当前筛选条件和位置加载门店列表。
     * @param refresh true 表示重置页码并替换当前列表。
     */
    private fun loadCarList(
        cityId: String, lon: String, lat: String, refresh: Boolean
    ) {
        // The filter values are taken from the spinner tags as they are at call time.
        if (!XiaoJuOilHelper.isXiaojuOilEnabled()) return

        val oilType = filtrateOilView.tag.toString()
        val proType = filtrateBrandView.tag.toString()
        val sortType = filtrateSortView.tag.toString()

        val ctx = context ?: return

        // Resetting before the request makes it ask for page 1.
        if (ctx != null && refresh) {
            pageIndex = 1
            rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).resetLoadMore()
        }

        // On success pageIndex advances, the spinner stops, and the refresh flag picks the
        // RefreshLayout callback. On failure the spinner stops, the error state is shown and the
        // message is toasted. Example: a refresh fetches page 1 with 20 items, and the next
        // load-more fetches page 2.
        XiaoJuOilHelper.fetchStoreList(
            context!!,
            oilType,
            proType,
            sortType,
            pageIndex,
            PAGE_SIZE,
            lon,
            lat,
            cityId,
            { list ->
                pageIndex++
                val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
                refreshLayout.finishRefreshing()
                if (refresh) {
                    refreshLayout.onDataAppended(list)
                } else {
                    refreshLayout.onLoadSuccess(list)
                }
            },
            { msg: String? ->
                val refreshLayout = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
                refreshLayout.finishRefreshing()
                refreshLayout.showLoadError()
                showToast(msg)
            }
        )
    }

    /**
     * 可定位时先获取位置再加载门店，否则按当前城市加载。
     */
    private fun loadCarListByLocation(refresh: Boolean) {
        // Load-more is reset on every call, including load-more calls.
        if (!XiaoJuOilHelper.isXiaojuOilEnabled()) return
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).resetLoadMore()
        // When UiUtils.hasNavigationBar returns true, coordinates come from
        // XiaoJuOilHelper.requestLocation. Its second string argument is ignored.
        if (UiUtils.hasNavigationBar(context)) {
            XiaoJuOilHelper.requestLocation(
                context,
                { cityId: String, _: String, lon: String, lat: String ->
                    loadCarList(cityId, lon, lat, refresh)
                },
                {
                    // A location failure stops the spinner and shows a toast without requesting
                    // the store list.
                    rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).finishRefreshing()
                    showToast("获取定位失败，请重试")
                }
            )
        } else {
            // 否则：使用当前城市 ID + 零坐标。
            val city = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "")
            val cityId = Data.getCityID(city)
            loadCarList("$cityId", "0", "0", refresh)
        }
    }

    /**
     * 根据已保存的选项确定最终选中项。
     * @param type 0=油品 1=品牌 2=排序
     * @param select 当前匹配到的选项
     * @return 最终选中的选项，或 null
     */
    private fun selectOption(type: Int, select: OptionItem?, list: List<OptionItem>): OptionItem? {
        // Passes the context and filter index through, so the final choice is made by the helper.
        return XiaoJuOilHelper.chooseOilOption(context, type, select, list)
    }

    /**
     * 从视图的 tag 获取字符串形式，tag 为空时返回空串。
     */
    private fun getTagString(view: View): String = view.tag?.toString() ?: ""

    /**
     * 用户选择门店后，按当前油品类型处理该门店。
     */
    private fun showCarFilter() {
        // Does nothing until a store has been tapped. The oil tag is sent through a string
        // template.
        val bdId = storeId ?: return
        XiaoJuOilHelper.checkLoginThenFetchStore(
            context as Activity,
            bdId,
            "${filtrateOilView.tag}",
            {
                // On success only load-more is reset. On failure the spinner stops and a toast
                // appears only when there is a message.
                refreshCarListNow()
            },
            { msg: String? ->
                stopRefreshList()
                msg?.let { showToast(it) }
            }
        )
    }

    /** 门店处理成功后重置列表加载状态。 */
    private fun refreshCarListNow() {
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).resetLoadMore()
    }

    /** 门店处理失败时停止下拉刷新。 */
    private fun stopRefreshList() {
        rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).finishRefreshing()
    }

    /**
     * The given spinner is set inactive first, then the field for that index takes the requested
     * state. With active false, as on popup dismiss, both end up inactive.
     */
    private fun setSpinnerState(spinner: CarSpinner, type: Int, active: Boolean) {
        spinner.state = false
        when (type) {
            0 -> filtrateOilView.state = active
            1 -> filtrateBrandView.state = active
            2 -> filtrateSortView.state = active
        }
    }

     // ========== 筛选弹窗 ==========

    private fun showFilterPopup(show: Boolean, spinner: CarSpinner, type: Int, select: String) {
        // Opening needs a loaded config, a non-empty list for the index and an attached context;
        // otherwise it returns without a popup or cover.
        if (show) {
            val config = oilConfig ?: return
            val options = when (type) {
                0 -> config.oil_type
                1 -> config.oil_brand
                2 -> config.sort_type
                else -> null
            }
            if (options.isNullOrEmpty()) return
            val ctx = context ?: return
            // Any popup already showing is dismissed first, so at most one popup comes from this
            // method at a time.
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow?.dismiss()
            }
            // 弹窗顶部位置与可用高度
            val top = UiUtils.dipToPx(context, 120f) +
                (activity ?: context ?: Car300Application.getInstance()).dip(45) +
                UiUtils.getStatusBarHeight(ctx)
            // Example at density 3 with a 72px status bar: top = 360 + 135 + 72 = 567px. On a
            // 2340px screen, height = 2340 - 567 - 165 + 72 = 1680px.
            val height = UiUtils.getScreenHeight(context) - top -
                (activity ?: context ?: Car300Application.getInstance()).dip(55) +
                UiUtils.getStatusBarHeight(ctx)
            // Choosing an option applies it. Dismissing the popup sets the spinner inactive and
            // hides the cover.
            popupWindow = PopupHelper.showFilterPopup(
                ctx as Activity,
                options,
                select,
                height,
                { id: String, value: String ->
                    applyFilterSelection(spinner, type, value, id)
                },
                {
                    setSpinnerState(spinner, type, false)
                    hideCover()
                }
            )
            popupWindow?.let {
                // NO_GRAVITY positions the popup by x/y from the top-left of the window. The
                // container view only supplies the window token.
                it.showAtLocation(rootView.findViewById<LinearLayout>(R.id.frm_filiter_container), Gravity.NO_GRAVITY, 0, top)
                // The cover is shown only after the popup has been placed.
                showCover()
            }
        } else {
            // A closing state hides only the cover; the popup is closed through its own dismiss
            // callback.
            hideCover()
        }
    }

    /** 筛选项被选中后更新文字和 tag、适配器、保存选择并重新加载列表。 */
    private fun applyFilterSelection(spinner: CarSpinner, type: Int,
                                    name: String, id: String) {
        // The fragment's field for the index is updated rather than the spinner argument. Tags are
        // written before saving and reloading because both read them.
        when (type) {
            0 -> { filtrateOilView.setText(name); filtrateOilView.tag = id }
            1 -> { filtrateBrandView.setText(name); filtrateBrandView.tag = id }
            2 -> { filtrateSortView.setText(name); filtrateSortView.tag = id }
        }
        filterHelper?.setFilterSpinners(filtrateOilView, filtrateBrandView, filtrateSortView)

        // 保存用户的最新选择。
        saveFilterSelections()

        // 每次筛选后重新加载门店列表。
        loadCarListByLocation(true)
    }

    fun showCover() {
        // Shown while a filter popup is open.
        rootView.findViewById<FrameLayout>(R.id.frm_cover).visibility = View.VISIBLE
    }

    fun hideCover() {
        rootView.findViewById<FrameLayout>(R.id.frm_cover).visibility = View.GONE
    }

    /**
     * Delivered on the main thread. REFRESH_USE_CAR reloads both header and list. Car change and
     * login events reload only the header. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(eventType: EventType) {
        if (eventType == EventType.REFRESH_USE_CAR) {
            onFirstVisible()
            return
        }
        if (eventType == EventType.MY_CAR_CHANGE || eventType == EventType.LOGIN_SUCCESSS
            || eventType == EventType.LOGIN_OUT
        ) {
            loadCarService()
            return
        }
        if (eventType == EventType.MESSAGE_COUNT) {
            // A MESSAGE_COUNT payload that is not a Map is skipped by the as? cast. Only the two
            // listed codes, under keys a and b, reload the header.
            val value = eventType.value
            (value as? Map<*, *>)?.let { linkedTreeMap ->
                val keyA = linkedTreeMap["a"] as String?
                val keyB = linkedTreeMap["b"] as String?
                if (keyA == "C2C_FAVOR_CAR_ILLEGAL_MSG" || keyB == "C2C_NEW_ILLEGAL_MSG") {
                    loadCarService()
                }
            }
        }
    }

    // ========== 车况相关功能方法 ==========

    /**
     * 绑定车况头部视图：我的爱车信息和服务功能按钮。
     */
    private fun bindCarServiceInfo(data: CarServiceInfo?) {
        // A null reply makes both binders take their empty branches: the add-car entry shows and
        // the service grid is hidden.
        bindMyCarInfo(data?.car_info)
        bindTopButtons(data?.topButton)
    }

    /**
     * 绑定服务功能按钮列表（分页滑动）。
     * 带隐私声明的功能首次点击时先弹出声明。
     */
    private fun bindTopButtons(list: List<TopBotton>?) {
        val listFunciton = headerView.findViewById<PagerListView<TopBotton>>(R.id.page_services)
        // A null or empty list hides the grid and skips the pager setup.
        if (list.isNullOrEmpty()) {
            listFunciton.hide()
            return
        }
        listFunciton.show()
        // The pager is asked for 4 columns by 2 rows.
        listFunciton.withColumns(4).withRows(2)
            .withDatas(list)
            .withIndicatorRes(R.drawable.selector_use_car_service_indicator)
            .withIndicatorMargins(2f, 5f, 2f, 0f)
            .withItemLayoutRes(R.layout.item_use_car_service)
            .withBindViewData { item, holder ->
                createLoader(holder.getView(com.caltevio.activity.R.id.iv_img))
                    .setCornerRadius(14f)
                    .placeholder(R.drawable.home_func_list_item_icon)
                    .error(R.drawable.home_func_list_item_icon).load(item.icon)

                val tv_tip = holder.getView<TextView>(com.caltevio.activity.R.id.tv_tip)
                tv_tip.text = item.tip
                // toggleInvisible receives true when the tip has no text.
                tv_tip.toggleInvisible(!item.tip.isNotEmptyText())

                val tvLaval = item.tramTitle
                holder.setText(R.id.tv_label, tvLaval)
                holder.itemView.setOnClickListener { view ->
                    if (item.privacy != null) {
                        // Consent is stored per item under a key built from the fixed prefix and
                        // aliasName, so each item asks once.
                        val hadshow = PrefUtil
                            .getBoolean(
                                context!!,
                                "hadshow_find_usecar_privacy_" + item.aliasName,
                                false
                            )
                        if (!hadshow) {
                            XiaoJuOilHelper.showAgreementDialog(
                                context as Activity,
                                item.privacy.content,
                                item.privacy.link
                            ){
                                PrefUtil.putBoolean(
                                    context!!,
                                    "hadshow_find_usecar_privacy_" + item.aliasName,
                                    true
                                )
                                item.onClick(view.context)
                            }
                            // Returning here skips the direct onClick below, so the item opens
                            // only from the dialog's confirm callback.
                            return@setOnClickListener
                        }
                    }
                    item.onClick(view.context)
                }
            }
            .refresh()
    }

    /**
     * 绑定「我的爱车」信息视图。
     *
     * 分两种状态:
     * 1. 已绑定车辆: 显示车辆信息、违章信息和估值/车型。
     * 2. 未绑定车辆: 显示添加车辆入口, 未登录则先登录。
     */
    private fun bindMyCarInfo(car: CarInfoBean?) {
        val vMyCar = headerView.findViewById<View>(R.id.fl_mycar_info)
        val vAddCar = headerView.findViewById<View>(R.id.group_add_car)
        // A car that is present but not bound still takes this branch, and its data is converted
        // for the edit page.
        if (car == null || !car.boundCar()) {
            vMyCar.hide()
            vAddCar.show()
            // Each bind replaces the listener, so the tap uses the car from the latest reply.
            headerView.findViewById<View>(R.id.add_car_bg).setOnClickListener {
                EventTracker.trackSimpleEvent("点击我的爱车-违章查询", "去向", "我的爱车绑定页")
                Track().addParam("来源", "用车页-添加爱车")
                    .logEvent("进入我的爱车页")
                val isLogin = LoginHelper.isLoggedIn()
                // A logged-out user is sent to log in with the flag set. A login success event
                // then calls loadCarService, which comes back through this method.
                if (!isLogin) {
                    needOpenMyCar = true
                    LoginHelper.loginWithListener(context, null)
                } else {
                    activity?.let {
                        MyCarNavigator.openEditMyCar(it, if (car != null) MyCarNavigator.toDrivingLicenseInfo(car) else null)
                    }
                }
            }
            // 登录返回后继续打开我的爱车页
            if (needOpenMyCar) {
                needOpenMyCar = false
                activity?.let {
                    MyCarNavigator.openEditMyCar(it, if (car != null) MyCarNavigator.toDrivingLicenseInfo(car) else null)
                }
            }
            return
        }

        // A bound car clears any pending open request without opening the page.
        needOpenMyCar = false
        vMyCar.show()
        vAddCar.hide()

        val ll_information = headerView.findViewById<LinearLayout>(com.caltevio.activity.R.id.ll_information)
        val ll_add_data = headerView.findViewById<LinearLayout>(R.id.ll_add_data)
        val tv_illegal_status = ll_add_data.findViewById<TextView>(R.id.tv_illegal_status)
        val tv_add_desc = ll_add_data.findViewById<TextView>(R.id.tv_add_desc)
        val ll_illegal_info = headerView.findViewById<LinearLayout>(R.id.ll_illegal_info)
        val tv_illegal_querying = headerView.findViewById<TextView>(R.id.tv_illegal_querying)

        // 显示补充/修改违章信息入口，type 0=补充 1=修改
        fun handleData(type: Int) {
            // Both types show the same entry and open the same edit page; the type changes only
            // the tracked source.
            ll_information.hide()
            ll_add_data.show()
            ll_add_data.setOnClickListener {
                when (type) {
                    0 -> {
                        Track().addParam("来源", "用车页-补充违章信息")
                            .logEvent("进入我的爱车页")
                    }
                    1 -> {
                        Track().addParam("来源", "用车页-修改违章信息")
                            .logEvent("进入我的爱车页")
                    }
                }
                context?.let { MyCarNavigator.openEditMyCar(it, MyCarNavigator.toDrivingLicenseInfo(car)) }
            }
        }

        // Branch order: flag off means data must be added; status 0 means it must be corrected;
        // status 2 means the query is running; any other status shows the counts.
        if (!car.isFlag_illegal) {
            tv_illegal_status.text = "查询违章记录"
            tv_add_desc.text = "点此补充车架号/车牌号/发动机号 即可查询"
            handleData(0)
        } else if (car.illegal_status == 0) {
            tv_add_desc.text = "点此可修改车架号，车牌号，发动机号"
            tv_illegal_status.text = "部分数据填写有误，无法查询违章"
            handleData(1)
        } else if (car.illegal_status == 2) {
            // 违章查询中
            ll_information.show()
            ll_illegal_info.hide()
            tv_illegal_querying.show()
            ll_add_data.hide()
            ll_information.setOnClickListener {
                EventTracker.trackSimpleEvent(
                    "点击我的爱车-违章查询",
                    "去向",
                    "违章查询列表"
                )
                // The violation list link is passed under the url extra to the web view page.
                startActivity<SimpleWebViewActivity>("url" to car.illegal_query_list_link)
            }
        } else {
            ll_information.show()
            ll_illegal_info.show()
            tv_illegal_querying.hide()
            ll_add_data.hide()

            val info = car.illegal_info
            val tv_violation_num = headerView.findViewById<TextView>(R.id.tv_violation_num)
            val tv_deduct = headerView.findViewById<TextView>(R.id.tv_deduct)
            val tv_fine = headerView.findViewById<TextView>(R.id.tv_fine)
            // With no violation info, all three fields show "--".
            if (info != null) {
                tv_violation_num.text = info.count.toString() + "条"
                tv_deduct.text = info.score.toString() + "分"
                tv_fine.text = info.amount.toString() + "元"
            } else {
                tv_violation_num.text = "--"
                tv_deduct.text = "--"
                tv_fine.text = "--"
            }
            ll_information.onClick {
                EventTracker.trackSimpleEvent(
                    "点击我的爱车-违章查询",
                    "去向",
                    "违章查询列表"
                )
                startActivity<SimpleWebViewActivity>("url" to car.illegal_query_list_link)
            }
        }

        // The edit icon is wired in every bound-car state.
        headerView.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            EventTracker.trackSimpleEvent("点击我的爱车-违章查询", "去向", "我的爱车编辑页")
            activity?.let { MyCarNavigator.openEditMyCar(it, MyCarNavigator.toDrivingLicenseInfo(car)) }
        }
        headerView.findViewById<ImageView>(com.caltevio.activity.R.id.iv_car).loadRoundedRadius(
            car.pic_url,
            R.drawable.img_use_car_default,
            8f
        )
        headerView.findViewById<TextView>(com.caltevio.activity.R.id.tv_name).text = car.series_name

        val plate = car.car_number
        val vPlate = headerView.findViewById<View>(R.id.rl_plate)
        // Example plate "ABC123": "A" goes to the left box and "BC123" to the right.
        if (!plate.isNullOrEmpty()) {
            vPlate.show()
            headerView.findViewById<TextView>(R.id.tv_plate_left).text = plate.substring(0, 1)
            headerView.findViewById<TextView>(R.id.tv_plate_right).text = plate.substring(1)
        } else {
            vPlate.hide()
        }

        val layoutAssess = headerView.findViewById<View>(R.id.layout_assess)
        val layoutModels = headerView.findViewById<View>(R.id.layout_models)
        // A non-empty model list replaces the valuation block and returns before the valuation
        // button is set up.
        if(!car.models.isNullOrEmpty()) {
            layoutAssess.hide()
            layoutModels.show()
            bindModelList(car)
            return
        }
        layoutModels.hide()
        // An empty price hides the valuation block, but the button below is still set up.
        if (car.eval_price.isNullOrEmpty()) {
            layoutAssess.hide()
        } else {
            layoutAssess.show()
            bindEvalPrice(car)
        }

        val bt_assess = headerView.findViewById<TextView>(R.id.tv_assess_bt)
        // Only values 1 and 2 set text and a listener; other values leave the button as an earlier
        // bind left it.
        if (car.flagEval == 1) {
            bt_assess.text = "完善信息，查看估值报告"
            bt_assess.setOnClickListener {
                context?.let { MyCarNavigator.openEditMyCar(it, MyCarNavigator.toDrivingLicenseInfo(car)) }
            }
        } else if(car.flagEval == 2) {
            bt_assess.text = "查看详细估值报告"
            bt_assess.setOnClickListener {
                Track().addParam("来源", "用车页页面")
                    .logEvent("进入估值报告页")
                openAssessResult(car)
            }
        }
    }

    /**
     * 绑定车型列表，并在列表滑到顶部时才允许下拉刷新。
     */
    private fun bindModelList(car: CarInfoBean) {
        // The model list uses a vertical LinearLayoutManager and an RBAdapter whose rows are bound
        // by BindModelListener.
        val listView = headerView.findViewById<RecyclerView>(R.id.rv_model_list)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = RBAdapter<Any>(context)
            .setLayoutId(R.layout.item_use_car_model)
            .setDataList(car.models)
            .setBindListener(BindModelListener(car))
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // 列表滑到顶部时启用下拉刷新，否则关闭。
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val swipe = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list).swipeRefreshLayout
                // canScrollVertically(-1) is false only at the top, so pull-to-refresh works only
                // there. Example: after scrolling down the list, swipe is disabled until it
                // returns to the top.
                swipe.isEnabled = !listView.canScrollVertically(-1)
            }
        })
    }

    /**
     * 车型行绑定，点击时确认该车型。
     */
    private inner class BindModelListener(val car: CarInfoBean) : ItemBinder<Any> {
        /**
         * Every row is taken to be a ModelBean. A tap sends its model id as a string with the
         * car's VIN.
         */
        override fun convert(holder: HolderHelper, data: Any) {
            val me = data as ModelBean
            holder.itemView.setOnClickListener {
                confirmMyCarModel("${me.model_id}", car.vin)
            }
        }
    }

    /**
     * Copies the car's identity, mileage and dates into a BaseAssessInfo. City, province, model
     * and year bounds are turned into strings on the way.
     */
    private fun openAssessResult(data: CarInfoBean) {
        var baseAssessInfo = BaseAssessInfo()
        baseAssessInfo.city = data.city_id.toString()
        baseAssessInfo.prov = data.prov_id.toString()
        baseAssessInfo.brand = data.brand_id
        baseAssessInfo.brandName = data.brand_name
        baseAssessInfo.series = data.series_id
        baseAssessInfo.seriesName = data.series_name
        baseAssessInfo.model = data.model_id.toString()
        baseAssessInfo.modelName = data.model_name
        baseAssessInfo.mile = data.mile
        baseAssessInfo.regDate = data.reg_date
        baseAssessInfo.minRegYear = data.min_reg_year.toString()
        baseAssessInfo.maxRegYear = data.max_reg_year.toString()

        // The report page also receives the source tag, the city name and selectSell set to true.
        val assessIntent = Intent(context, NewAssessResultActivity::class.java)
        assessIntent.putExtra("assessInfo", baseAssessInfo)
        assessIntent.putExtra("from", "buyAssess")
        assessIntent.putExtra("city_name", data.city_name)
        assessIntent.putExtra("selectSell", true)
        startActivity(assessIntent)
    }

    /**
     * 确认我的爱车车型，成功后通知我的爱车变更。
     */
    internal fun confirmMyCarModel(modelId: String?, vin: String?) {
        // Posts the model and VIN with the common params. A null body or a false BaseModel status
        // goes through onFailed, which shows a toast.
        HttpClient.fromFragment(this)
            .addParam("model_id", modelId)
            .addParam("vin", vin)
            .addParams(ApiClient.commonParams())
            .url("util/User_authorized/confirm_mycar_model")
            .doPost(object : HttpCallback<JsonObject>() {
                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    showToast(msg)
                }

                override fun onSuccess(obj: JsonObject?) {
                    if (obj == null) {
                        onFailed("网络开小差了，请检查网络")
                        return
                    }
                    val model = BaseModel(obj.toString())
                    if (!model.status) {
                        onFailed(model.msg)
                        return
                    }
                    // On success MY_CAR_CHANGE is posted, and refresh() answers it with
                    // loadCarService, so the header rebinds with the confirmed model.
                    EventBus.getDefault().post(EventType.MY_CAR_CHANGE)
                }
            })
    }

    /**
     * 绑定估值、保值率排行、卖车入口和价格走势图。
     * 有走势数据时才设置折线图数据。
     */
    private fun bindEvalPrice(car: CarInfoBean) {
        val tv_assess = headerView.findViewById<TextView>(R.id.tv_assess)
        val redSpan = ForegroundColorSpan(context!!.getColorCompat(R.color.orange))
        val boldSpan = StyleSpan(Typeface.BOLD)
        // The price is shown in orange bold between the fixed prefix and the unit text.
        StyledTextBuilder()
            .appendText("您的车辆目前估值")
            .appendSpan(car.eval_price, redSpan, boldSpan)
            .appendText("万")
            .applyTo(tv_assess)

        val tv_rank = headerView.findViewById<TextView>(R.id.tv_rank)
        val rank = car.residual_value_rank
        // A null or empty rank, or one that parseInt turns into 0, hides the line. Example: rank
        // "3" is shown as the sentence with 3 in it.
        if (rank.isNullOrEmpty() || rank.parseInt() == 0) {
            tv_rank.hide()
        } else {
            tv_rank.show()
            StyledTextBuilder()
                .appendText("同级车中该车保值率排行第")
                .appendText(rank)
                .appendText("位")
                .applyTo(tv_rank)
        }

        val tv_sell_car = headerView.findViewById<View>(com.caltevio.activity.R.id.tv_sell_car)
        tv_sell_car.onClick {
            // The numeric ids are converted with parseInt, except the province id, which is passed
            // as it is.
            val info = SellCarInfo().apply {
                setBrandId(car.brand_id.parseInt())
                setBrandName(car.brand_name)
                setCityId(car.city_id.parseInt())
                setCityName(car.city_name)
                setProvId(car.prov_id)
                setSeriesId(car.series_id.parseInt())
                setSeriesName(car.series_name)
            }
            // The city name defaults to the nationwide label when none is saved, and is logged
            // with the entry event.
            val cityName = dataLoader.load(context, "HomeLeftTopCityName", "全国")
            Track()
                .addParam("来源", "用车")
                .addParam("入口的地区", cityName)
                .logEvent("进入卖车页")
            context?.startActivity<SellCarActivity>(
                "eval" to true,
                "from" to "useCar",
                "sellCarInfo" to info
            )
        }

        val chartView = headerView.findViewById<NoItemLineChartView>(R.id.linechart_price_trend)
        // The chart's reload action refetches the whole header.
        chartView.setReloadClick { loadCarService() }

        val residualValueList = car.residual_value_list
        // With no trend data, setPrices is not called.
        if (residualValueList.isNullOrEmpty()) {
            return
        }
        val tempList = ArrayList<LineChartView.ItemInfo>()
        // Each price is converted with parseFloat and each date is kept as a string, in list
        // order.
        for (vPrice in residualValueList) {
            val price = vPrice.price.parseFloat()
            val date = vPrice.date
            tempList.add(LineChartView.ItemInfo(price, date))
        }
        chartView.setPrices(tempList)
    }

    private fun saveFilterSelections() {
        // The tags are saved as strings, empty when unset, and applyOilConfig reads them back the
        // next time the config is applied.
        AppPrefs.SelectionPrefs.setOilType(getTagString(filtrateOilView))
        AppPrefs.SelectionPrefs.setProType(getTagString(filtrateBrandView))
        AppPrefs.SelectionPrefs.setSortType(getTagString(filtrateSortView))
    }
}
