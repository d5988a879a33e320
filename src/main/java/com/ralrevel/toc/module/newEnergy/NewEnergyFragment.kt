/*
 * Shows a header of quick filters (price, mileage, top buttons, hot brands) above a list of brand
 * series, plus a letter side bar that appears once the header is nearly scrolled away. The same
 * two requests run on first visibility, on pull-to-refresh and on a network-recover event: one
 * fills the header grids, the other fills the series list. The series request first replays a copy
 * cached in SharedPreferences, tied to the app version code, then replaces it with the network
 * result and rewrites the cache. Clicks either open ConditionSelectCarActivity with extras or pass
 * series details to WebLinkHelper, and each one logs a Track event.
 */
package com.ralrevel.toc.module.newEnergy

import com.privetor.data.DataLoader
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.ItemBinder
import com.caltevio.component.NoScrollGridView
import com.privetor.component.SlideBar
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newEnergy.NewEnergyButtonInfo
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.privetor.application.Car300Application
import com.ralrevel.basic_utils.CryptoUtils.Md5Utils
import com.ralrevel.toc.helper.WebLinkHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import analytics.Track
import app.event.Event.EventType

import app.extensions.hide
import app.extensions.loadImage
import app.extensions.show
import app.extensions.toJson

import app.net.HttpClient
import app.network.ApiClient
import app.route.Router
import app.route.goLoginCheckedWith
import app.security.sign.SignUtil

import kotlinx.android.synthetic.main.fragment_new_energy.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class NewEnergyFragment : BaseFragment() {
    /**
     * Inflated lazily once and reused. It becomes the list's header in onFirstViewCreated, and
     * every header lookup (grids, price and mileage texts, placeholders) goes through this one
     * view.
     */
    private val headView: View by lazy {
        View.inflate(context, R.layout.head_fragment_new_energy, null)
    }
    /**
     * Null until onViewCreated. The cache helpers use safe calls, so before then the cache reads
     * as absent and writes are skipped.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Starts empty and seeds the adapter when the list is built. Each cached or network delivery
     * replaces it.
     */
    private var seriesList: List<NewEnergyListInfo.ListsInfo> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This private preferences file holds the version code and JSON for the series cache.
        prefs = context!!.getSharedPreferences("new_energy_sp_cache",
            Context.MODE_PRIVATE)
        // The guard stops a second onViewCreated from registering again, because EventBus throws
        // if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The two requests run side by side, and only requestTopButtons drives the refresh spinner.
     * The spinner can therefore stop before the series list arrives.
     */
    override fun onFirstVisible() {
        requestBrandSeries()
        requestTopButtons()
    }

    override fun createContentView(inflater: LayoutInflater?,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? = inflater!!.inflate(R.layout.fragment_new_energy,
        container,
        false)

    override fun onFirstViewCreated() {
        bindPriceViews()
        bindMileViews()
        swipeRefresh.setColorSchemeResources(R.color.orange)
        swipeRefresh.setOnRefreshListener { onFirstVisible() }
        headView.findViewById<View>(com.caltevio.activity.R.id.tv_more).onClick {
            Track().addParam("条件", "更多条件").logEvent("新能源-快捷选车")
            startActivity<ConditionSelectCarActivity>()
        }
        // The header is added before the adapter is set. The false flag makes it non-selectable,
        // and having a header makes ListView wrap the adapter in a HeaderViewListAdapter, which
        // getSeriesAdapter unwraps.
        lv_series.addHeaderView(headView, null, false)
        lv_series.adapter = NewEnergySeriesAdapter(this, seriesList)
        lv_series.setOnItemClickListener { parent, view, position, id ->
            val headerViewsCount = lv_series.headerViewsCount
            val sectionAdapter = getSeriesAdapter()
            // Click positions count header rows, so the header count is subtracted. With one
            // header, clicked position 3 reads adapter item 2.
            val item = sectionAdapter.getItem(position - headerViewsCount) ?: return@setOnItemClickListener
            // String items do nothing on click; only ListsInfo items open a page.
            if (item is String) {
                return@setOnItemClickListener
            }
            sectionAdapter.notifyDataSetChanged()
            val info = item as NewEnergyListInfo.ListsInfo
            // The intent is not started here. It only carries the series and brand ids and names
            // for openFloorPriceH5.
            val intent = Intent()
            intent.putExtra("series", info.seriesId)
            intent.putExtra("series_name", info.seriesName)
            intent.putExtra("brand", info.brandId)
            intent.putExtra("brandName", info.brandName)
            WebLinkHelper.openFloorPriceH5(activity, intent)

            Track().addParam("来源", "新能源-车系列表选择器").logEvent("进入本地新车底价车系页")
        }
        lv_series.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView,
                                  firstVisibleItem: Int,
                                  visibleItemCount: Int,
                                  totalItemCount: Int) {
                // 滑动距离依赖于listview中headview是否显示
                val dis = Math.abs(headView.top)
                val height = headView.height
                // The side bar shows once the header has scrolled up to within 20dp of its own
                // height. For example, with a 600px header and 20dp = 60px at density 3, it
                // appears when the header top reaches -540px. The context fallback chain keeps dip
                // usable if the fragment is detached.
                if (dis >= height - (activity ?: context ?: Car300Application.getInstance()).dip(20)) {
                    // Returning early while the bar is already visible avoids re-reading and
                    // re-parsing the cached JSON on every scroll callback.
                    if (slideBar.visibility == View.VISIBLE) {
                        return
                    }
                    slideBar.show()
                    // The letters come only from the cache. If nothing valid is cached yet, the
                    // bar shows whatever letters it already had.
                    val info = readCachedInfo()
                    if (info != null && info.initial != null) {
                        slideBar.setLetters(info.initial!!.toTypedArray())
                    }
                    slideBar.invalidate()
                } else {
                    if (slideBar.visibility == View.VISIBLE) {
                        slideBar.hide()
                    }
                }
            }

        })
        slideBar.setOnTouchLetterChangeListenner(object :SlideBar.OnTouchLetterChangeListener{
            override fun onLetterTouched(event: MotionEvent, letter: String) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        val headerViewsCount = lv_series.headerViewsCount
                        // On down and move, the list jumps to the first row of the touched
                        // letter's section, shifted past the header rows.
                        lv_series.setSelection(getSeriesAdapter().getPositionForSection(letter) + headerViewsCount)
                    }
                }
            }

        })
    }

    //region Init data
    private fun showButtonsList(buttons: List<NewEnergyButtonInfo.ButtonsInfo>) {
        // An empty list returns early, so the default placeholder stays visible and the grid stays
        // hidden.
        if (buttons.isNullOrEmpty()) {
            return
        }
        val gvIcon = headView.findViewById<NoScrollGridView>(R.id.gv_icon)
        gvIcon.adapter = GenericListAdapter<NewEnergyButtonInfo.ButtonsInfo>(activity, buttons.toMutableList(), R.layout.item_new_car_buttons)
            .setItemBinder(ItemBinder<NewEnergyButtonInfo.ButtonsInfo> { holder, item ->
                holder.getView<TextView>(com.caltevio.activity.R.id.tv_name).text = item!!.title
                loadImage(holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon),
                    item.imageUrl,
                    R.drawable.majia_icon_default)
            })
        // The listener indexes the original list, which has the same order as the mutable copy
        // given to the adapter.
        gvIcon.setOnItemClickListener { _, _, position, _ ->
            val buttonsInfo = buttons[position]
            val event = buttonsInfo.event

            // needLogin == 1 puts the route behind a login check, and the event's value is passed
            // along with it.
            goLoginCheckedWith(Router.from(context!!).route(buttonsInfo.link), buttonsInfo.needLogin == 1,
                event?.value)
            event?.oneZhugeTrack()
        }
        // The placeholder is hidden only after the grid has an adapter, so the user never sees an
        // empty gap.
        headView.findViewById<View>(R.id.ll_default).hide()
        gvIcon.show()
    }

    private fun showBrands(hotBrands: List<NewEnergyButtonInfo.HotBrandsInfo>) {
        if (hotBrands.isNullOrEmpty()) {
            return
        }
        val gvIcon = headView.findViewById<NoScrollGridView>(R.id.gv_brand)
        gvIcon.adapter = GenericListAdapter<NewEnergyButtonInfo.HotBrandsInfo>(activity,
            hotBrands.toMutableList(),
            R.layout.item_new_energy_brand_button)
            .setItemBinder(ItemBinder<NewEnergyButtonInfo.HotBrandsInfo> { holder, item ->
                holder.getView<TextView>(com.caltevio.activity.R.id.tv_name).text = item!!.brandName
                loadImage(holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon), item.icon)
            })
        gvIcon.setOnItemClickListener { parent, view, position, id ->
            val hotBrandsInfo = hotBrands[position]
            Track().addParam("条件", hotBrandsInfo!!.brandName).logEvent("新能源-快捷选车")
            // The selection screen receives the brand id and name as extras.
            startActivity<ConditionSelectCarActivity>("brand_id" to hotBrandsInfo!!.brandId,
                "brand_name" to hotBrandsInfo!!.brandName)
        }
        headView.findViewById<View>(R.id.ll_brand_default).hide()
        gvIcon.show()
    }

    private fun bindMileClick(textView: TextView) {
        textView.onClick {
            Track().addParam("条件", textView.text.toString()).logEvent("新能源-快捷选车")
            // The extra is the displayed label text itself, so editing the layout text changes
            // what the selection screen receives.
            startActivity<ConditionSelectCarActivity>("selectedMile" to textView.text)
        }
    }

    private fun bindPriceClick(textView: TextView) {
        textView.onClick {
            Track().addParam("条件", textView.text.toString()).logEvent("新能源-快捷选车")
            // As with mileage, the price label's text is what gets sent.
            startActivity<ConditionSelectCarActivity>("selectedPrice" to textView.text)
        }
    }

    private fun bindPriceViews() {
        bindPriceClick(headView.findViewById<TextView>(R.id.price_one))
        bindPriceClick(headView.findViewById<TextView>(R.id.price_two))
        bindPriceClick(headView.findViewById<TextView>(R.id.price_three))
        bindPriceClick(headView.findViewById<TextView>(R.id.price_four))
    }

    private fun bindMileViews() {
        bindMileClick(headView.findViewById<TextView>(R.id.mile_one))
        bindMileClick(headView.findViewById<TextView>(R.id.mile_two))
        bindMileClick(headView.findViewById<TextView>(R.id.mile_three))
        bindMileClick(headView.findViewById<TextView>(R.id.mile_four))
    }

    /** 请求顶部入口	*/
    private fun requestTopButtons() {
        // This turns the spinner on when the refresh was not started by a pull, such as on first
        // visibility or a network-recover event.
        if (!swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = true
        }
        HttpClient.getBuilder(this)
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT))
            .addParam("city", Data.getCityID(DataLoader.getInstance(context).load(context,
                "HomeLeftTopCityName",
                "全国")).toString())
            .addParam("prov", Data.getProvId(DataLoader.getInstance(context).load(context,
                "HomeLeftTopCityName",
                "全国")).toString())
            .setUrl("green_car/top")
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<NewEnergyButtonInfo>>() {

                override fun onSuccess(info: JsonObjectInfo<NewEnergyButtonInfo>?) {
                    // The callback can arrive after the activity is finishing or the view is gone.
                    // In either case it returns before touching views.
                    if (activity?.isFinishing == true || swipeRefresh == null) {
                        return
                    }
                    // The spinner is stopped before the success check, so a response with a
                    // failing code still ends the refresh.
                    swipeRefresh.isRefreshing = false
                    if (!HttpClient.isSuccess(info)) {
                        return
                    }
                    val infoData: NewEnergyButtonInfo = info!!.data
                    showButtonsList(infoData.buttons)
                    showBrands(infoData.hotBrands)
                }

                override fun onFailed(message: String?) {
                    super.onFailed(message)
                    if (activity?.isFinishing == true || swipeRefresh == null) {
                        return
                    }
                    swipeRefresh.isRefreshing = false
                }
            })
    }


    /** 请求新能源品牌车系列表，先展示本地缓存	*/
    private fun requestBrandSeries() {
        // These three values are serialized to JSON, MD5-hashed and signed into the sign
        // parameter. The signature covers only this map, not the other request parameters.
        val simpleRequestMap = HashMap<String, String>()
        simpleRequestMap["app_type"] = Constant.APP_TYPE
        simpleRequestMap["api_request_key"] = "YOUR_API_REQUEST_KEY"
        simpleRequestMap["prd_version"] = "352"

        val welfareRequest = HttpClient.getBuilder(this)
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT))
            .addParam("api_request_key", "YOUR_API_REQUEST_KEY")
            .addParam("sign",
                SignUtil.sign(context, Md5Utils.stringMd5(JsonUtil.mapToJson(simpleRequestMap))))
            .setUrl("green_car/brand_series")
        // This callback can run twice: first synchronously from the cache, then from the network.
        welfareRequest.loadWithCache(object : HttpClient.HttpCallback<JsonObjectInfo<NewEnergyListInfo>>() {

            override fun onSuccess(info: JsonObjectInfo<NewEnergyListInfo>?) {
                seriesList = info!!.data.lists
                // The existing adapter is updated in place rather than replaced.
                getSeriesAdapter().updateData(seriesList)
            }

        })
    }

    /**
     * With no header the list's adapter is the series adapter itself. Otherwise it has to be
     * unwrapped from the HeaderViewListAdapter.
     */
    private fun getSeriesAdapter(): NewEnergySeriesAdapter {
        return if (lv_series.headerViewsCount == 0)
            lv_series.adapter as NewEnergySeriesAdapter else
            (lv_series.adapter as HeaderViewListAdapter).wrappedAdapter as NewEnergySeriesAdapter
    }

    /**
     * A valid cached copy is delivered before the network call starts. A successful network
     * response is saved and then forwarded. A failed one never reaches the callback, so any cached
     * data stays on screen.
     */
    private fun HttpClient.RequestBuilder.loadWithCache(callback: HttpClient.HttpCallback<JsonObjectInfo<NewEnergyListInfo>>) {
        val info = readCachedInfo();
        if (info != null) {
            // The cached data is wrapped in a response object, so one callback handles cache and
            // network alike.
            val obj = JsonObjectInfo<NewEnergyListInfo>()
            obj.code = 1
            obj.data = info
            callback.onSuccess(obj)
        }
        get(object : HttpClient.HttpCallback<JsonObjectInfo<NewEnergyListInfo>>() {
            override fun onSuccess(info: JsonObjectInfo<NewEnergyListInfo>?) {
                if (!HttpClient.isSuccess(info)) {
                    return
                }
                // The cache is saved before forwarding, so the side bar, which reads the cache,
                // shows letters that match the list just displayed.
                saveCachedInfo(info!!.data)
                callback.onSuccess(info)
            }
        })
    }

    private fun readCachedInfo(): NewEnergyListInfo? {
        // A missing entry reads as -1, so a fresh install never matches. A cache written under
        // version code 40 and read under 41 returns null, which forces a wait for the network.
        val version = prefs?.getLong("energy_version", -1);
        if (version == null || version != AppUtils.getVersionCode(context).toLong()) {
            return null
        }
        val json = prefs?.getString("energy_json_cache", null)
        var info: NewEnergyListInfo? = null
        if (json != null) {
            // An empty string, which is what saveCachedInfo stores for null info, makes Gson
            // return null.
            info = Gson().fromJson(json, object : TypeToken<NewEnergyListInfo>() {}.type)
        }
        return info
    }

    private fun saveCachedInfo(info: NewEnergyListInfo?) {
        prefs?.edit()?.apply {
            // Null info is stored as an empty string, which readCachedInfo turns back into null.
            val json = info?.toJson() ?: ""
            putLong("energy_version", AppUtils.getVersionCode(context).toLong())
                .putString("energy_json_cache", json)
                .apply()
        }
    }
    //endregion
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(commonEvent: EventType) {
        // The reload runs on the main thread and only while the view exists, because the requests
        // touch swipeRefresh.
        if (commonEvent == EventType.NEWWORK_RECOVER_4HOMEFRAGMENT && view != null) {
            onFirstVisible()
        }
    }
}
