/*
 * Lets the user pick an address on a Baidu map and returns it to the caller as an AddressEntry
 * result. City settings are read from a cache on an IO thread. The page then picks a start point:
 * an address passed in the Intent, the device location, or the configured default city. When the
 * map reports a new center, nearby POIs load page by page into one list, and typing runs a paged
 * keyword search in the shown city into a second list. resolveCity gates both flows, covering the
 * search box when the area is not a configured city, and tapping any entry finishes with
 * RESULT_OK.
 */
package com.ralrevel.toc.module.baidumap

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.Event
import app.extensions.NumberUtils

import app.extensions.hide

import app.extensions.setThrottledClickListener

import app.extensions.show

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.util.AppUtils
import com.privetor.util.statusbar.StatusBarUtils
import com.ralrevel.toc.helper.CacheHelper
import com.ralrevel.toc.module.baidumap.adapter.BaiduMapAddressAdapter
import com.ralrevel.toc.module.baidumap.bean.AddressEntry
import com.ralrevel.toc.module.baidumap.utils.GeoUtils
import com.ralrevel.toc.module.baidumap.utils.LocationHelper
import com.ralrevel.toc.module.baidumap.utils.MapController
import com.ralrevel.toc.module.baidumap.utils.PoiGeoSearcher
import com.ralrevel.toc.module.find.oil.XiaoJuOilHelper
import com.ralrevel.toc.module.order.OrderFooterView
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionCitySelectorActivity
import com.ralrevel.toc.module.vehicle_detection.bean.City
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionCityEntry
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_baidumap_select_address_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 地址选择页面
 */
class BaiduMapSelectAddressActivity : NewBaseActivity(), BaiduMapAddressAdapter.OnAddressClickListener {

    /**
     * 地图是否已移动到初始位置
     */
    private var mLocationFixed = false
    /**
     * 最后定位的地址
     */
    private var mCurrentLatLng: LatLng? = null
    /**
     * 城市相关配置信息
     */
    private var vehicleDetectionCity: VehicleDetectionCityEntry? = null


    override fun getLayoutId() = R.layout.activity_baidumap_select_address_layout

    /**
     * Clears the fixed flag so the first location result initializes the map instead of just
     * moving it. listener() runs before initListView() and is the first code to touch
     * baiduMapViewHelp, which creates the MapController on map_view. The EventBus registration is
     * paired with the unregister in onDestroy.
     */
    override fun initData() {
        mLocationFixed = false
        setTitleBar("选择地址", R.drawable.icon_arrow2left_black, -1)
        listener()
        initListView()
        EventBus.getDefault().register(this)
    }

    /**
     * Current map center. It starts at built-in default coordinates and is overwritten by an
     * Intent address, the device location, the default city or a city picked in the selector.
     */
    private var lat = NumberUtils.parseDouble("32.071799")// 经纬度
    private var lng = NumberUtils.parseDouble("118.752904")

    /**
     * Reference point for sorting keyword results by distance. The map status listener does not
     * update it; only applyInitialLocation and locateUser do.
     */
    private var cameraLat = NumberUtils.parseDouble("32.071799")// 关键字搜索的参考经纬度
    private var cameraLng = NumberUtils.parseDouble("118.752904")

    /**
     * Both counters start at INITIAL_PAGE and go up by one after each page is appended. Page 0
     * means the next response replaces the list instead of extending it.
     */
    private var poiPage: Int = INITIAL_PAGE  //poi 定位的列表页码
    private var locationPage: Int = INITIAL_PAGE//关键字搜索 的列表 页码

    private var adapterLocation: BaiduMapAddressAdapter? = null
    private val poiData: MutableList<AddressEntry> = ArrayList()
    /**
     * These end flags only stop the scroll-triggered loads. The footer load-more listeners call
     * the search methods without checking them.
     */
    private var locationEnd: Boolean = false     //关键字搜索数据列表 加载完毕
    private var mapLoadEnd: Boolean = false        //地图Poi搜索列表 加载完毕

    private val baiduMapSearchHelper by lazy { PoiGeoSearcher() }

    private val baiduMapViewHelp: MapController by lazy {
        MapController(map_view)
    }

    /**
     * Once this is true, a later location result moves the camera instead of calling initMap
     * again, and a failed location shows an error instead of falling back to the default city.
     */
    fun isLocationFixed(): Boolean {
        return mLocationFixed
    }

    fun setLocationFixed(locationFixed: Boolean) {
        this.mLocationFixed = locationFixed
    }

    /**
     * Hides the network error view and the dialog before loading, then starts the async city load.
     * That load ends by choosing the start location.
     */
    override fun initListeners() {
        bad_network.hide()

        dismissDialog()

        loadCityEntry()
    }

    /**
     * 异步读取城市配置信息
     */
    private fun loadCityEntry() {
        // The cache read runs on Dispatchers.IO and the UI work resumes on Main. lifecycleScope
        // cancels the job if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            vehicleDetectionCity = withContext(Dispatchers.IO) {
                CacheHelper.getVehicleDetectionCity(this@BaiduMapSelectAddressActivity)
            }
            hideLoading()

            // A null config shows the network error view, but applyInitialLocation still runs
            // afterwards. Its code then falls back to the built-in coordinates and city name.
            if (vehicleDetectionCity != null) {
                setCityList(vehicleDetectionCity?.citys)

                tv_bottomTip.text = vehicleDetectionCity?.tipsBottom

                if (!vehicleDetectionCity?.tipsTop.isNullOrEmpty()) {
                    txt_topTip.text = vehicleDetectionCity?.tipsTop
                    txt_topTip.visibility = View.VISIBLE
                } else {
                    txt_topTip.visibility = View.GONE
                }


            } else {
                bad_network.show()
            }

            applyInitialLocation()
        }
    }

    private val poiFooterView by lazy { OrderFooterView(this) }
    private val searchFooterView by lazy { OrderFooterView(this) }
    /**
     * Both lists use the same adapter type with this activity as click listener, so a tap in
     * either list ends in onAddressClick. The search adapter is built with false as an extra flag,
     * and each list gets its own footer that drives its own pagination.
     */
    private fun initListView() {
        adapterLocation = BaiduMapAddressAdapter(this, poiData)
        adapterLocation?.listener = this
        recyclerview_poi.layoutManager = LinearLayoutManager(this)
        poiFooterView.setLoadMoreListener {
            mCurrentLatLng?.let { searchNearbyPoi(it) }
        }
        adapterLocation?.apply {
            addFooter(poiFooterView)
        }
        recyclerview_poi.adapter = adapterLocation

        searchAdapter = BaiduMapAddressAdapter(this, searchList, false)

        recyclerview_search.layoutManager = LinearLayoutManager(this)
        searchFooterView.setLoadMoreListener {
            searchKeyword(edt_search.text.toString())
        }
        searchAdapter?.addFooter(searchFooterView)
        searchAdapter?.listener = this
        recyclerview_search.adapter = searchAdapter

        recyclerview_poi.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // itemCount - 1 is the last adapter position. The next page is requested only when
                // scrolling has stopped with that position visible and the end flag is not set.
                val layoutManager = recyclerview_poi.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount - 1
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                //滑动到最后一个item且列表未加载完毕时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !mapLoadEnd) {
                    mCurrentLatLng?.let {
                        searchNearbyPoi(it)
                    }
                }
            }
        })

        recyclerview_search.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerview_search.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount - 1
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !locationEnd) {

                    searchKeyword(edt_search.text.toString())
                }

            }
        })
    }

    /**
     * 展示城市和初次定位信息
     */
    private fun applyInitialLocation() {
        // Order of precedence: an address passed by the caller wins, then the device location if
        // permission and network are both present, and otherwise the default city.
        val isLocalConfirm = StatusBarUtils.hasLocationPermission(this)
        val addressData = intent.getParcelableExtra<AddressEntry>(KEY_INTENT_ADDRESS)
        when {

            addressData != null -> {
                lng = addressData.lon
                lat = addressData.lat
                setLocationFixed(true)
                baiduMapViewHelp.initMap(16f, addressData.lat, addressData.lon)
                showCityOrDefault()
            }

            isLocalConfirm && isNetworkAvailable() -> {
                locateUser(16f)
            }

            else -> {
                moveToDefaultCity()
            }

        }

        // In the locateUser branch the location arrives later through a callback, so here lat and
        // lng still hold their earlier values. The same is true of the camera reference set below.
        mCurrentLatLng = LatLng(lat, lng)
        cameraLat = lat
        cameraLng = lng
    }

    private fun showCityOrDefault() {
        // When offline only the city label is set, from the config's default city or the built-in
        // name, and no search is attempted.
        if (!isNetworkAvailable()) {
            val city = vehicleDetectionCity?.defaultCity
            tv_city.text = city?.cityName ?: "南京市"
            bad_network.show()
        } else {
            val latLng = LatLng(lat, lng)//执行定位点搜索
            searchNearbyPoi(latLng)
        }
    }

    private fun moveToDefaultCity() {
        // The config's default city supplies the coordinates as strings. When it is absent, the
        // built-in strings are parsed instead, the same values lat and lng start with.
        val latitude = vehicleDetectionCity?.defaultCity?.latitude ?: "32.071799"
        val longitude = vehicleDetectionCity?.defaultCity?.longitude ?: "118.752904"

        lat = NumberUtils.parseDouble(latitude)
        lng = NumberUtils.parseDouble(longitude)
        setLocationFixed(true)
        baiduMapViewHelp.initMap(16f, lat, lng)
        showCityOrDefault()
    }

    private fun isNetworkAvailable(): Boolean {
        return AppUtils.isNetworkAvailable(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event.EventType) {
        when (event) {
            // When the network recovery event arrives, the error view is hidden and the same
            // reload runs as for the retry button.
            Event.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT -> {
                bad_network.visibility = View.GONE
                refreshLocation()
            }
            else -> {}
        }
    }

    /**
     * If the config never loaded, the whole startup sequence runs again. Otherwise nearby POIs are
     * fetched again around the last center, continuing from the current poiPage.
     */
    private fun refreshLocation() {
        if (vehicleDetectionCity == null) {
            loadCityEntry()
        } else {
            mCurrentLatLng?.let {
                searchNearbyPoi(it)
            }
        }
    }

    /**
     * On success, a location outside the configured cities only updates the label text and
     * returns, leaving lat, lng, cityId and the map unchanged. A supported city updates them all.
     * The first fix calls initMap and searches, while later fixes only move the camera. The camera
     * reference and the accuracy marker are then updated.
     */
    private fun locateUser(zoomLevel: Float) {
        LocationHelper.startLocation(
            this,
            { location ->
                val city = resolveCity(location.address.adcode)
                if (city == null) {
                    tv_city.text = location.city
                    return@startLocation
                }
                tv_city.text = city.cityName
                cityId = city.cityId
                lat = location.latitude
                lng = location.longitude
                if (!isLocationFixed()) {
                    setLocationFixed(true)
                    baiduMapViewHelp.initMap(zoomLevel, location.latitude, location.longitude)
                    //执行定位点搜索
                    searchNearbyPoi(LatLng(lat, lng))
                } else {
                    baiduMapViewHelp.moveToLocation(location.latitude, location.longitude)
                }
                cameraLat = location.latitude
                cameraLng = location.longitude
                baiduMapViewHelp.showLocation(location.latitude, location.longitude, location.radius)
            },
            {
                // Failure before any start point exists falls back to the default city. After that
                // it only shows an error, so the map stays where it is.
                if (!isLocationFixed()) {
                    setLocationFixed(true)
                    moveToDefaultCity()
                } else {
                    showError("定位失败，请检查网络")
                }
            }
        )
    }

    private var cityId: String? = null
    private fun listener() {
        // Called with the settled map center, or null on failure. A new center restarts POI paging
        // at page 0 and clears the end flag before searching, so the POI list is replaced.
        baiduMapViewHelp.mapStatusListener = { latLng ->
            hideLoading()
            if (latLng == null) {
                showError("网络异常，请检查")
            } else {
                poiPage = 0
                mapLoadEnd = false
                mCurrentLatLng = latLng
                searchNearbyPoi(latLng)//执行定位点搜索

            }
        }
        // Returning false lets the EditText still handle the touch normally after the cursor is
        // shown.
        edt_search.setOnTouchListener { _, motionEvent ->
            setSearchCursorVisible(true)
            false
        }

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Every non-empty change restarts keyword paging at page 0. Clearing the text hides
            // the search list and its controls but starts no search.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    recyclerview_search.visibility = View.GONE    //隐藏搜索数据列表
                    iv_clearKey.visibility = View.GONE
                    tv_cancelSearch.visibility = View.GONE
                    return
                }
                locationPage = 0
                locationEnd = false
                searchKeyword(s.toString())
            }
        })
        reload.setThrottledClickListener {//网络不通，重试
            bad_network.visibility = View.GONE
            refreshLocation()
        }
        // Without location permission, only the permission dialog is shown. Otherwise the current
        // zoom is passed on, so re-locating keeps the user's zoom level.
        iv_location.setThrottledClickListener {
            //判断权限
            if (!StatusBarUtils.hasLocationPermission(this)) {
                XiaoJuOilHelper.showLocationPermissionDialog(this) {
                }
                return@setThrottledClickListener
            }
            //手动定位
            locateUser(map_view.map.mapStatus.zoom)//执行定位

        }

        tv_cancelSearch.setThrottledClickListener {//取消搜索
            finish()
        }
        iv_clearKey.setThrottledClickListener {//删除搜索的数据
            // Setting empty text goes through onTextChanged, which hides the search list and its
            // buttons.
            edt_search.setText("")
        }
        tv_city.setThrottledClickListener {
            // The city list is handed to the selector as a Serializable extra. The result comes
            // back through onActivityResult under the same key.
            if (vehicleDetectionCity?.citys.isNullOrEmpty()) {
                showError("城市信息加载出错，请重新加载")
                return@setThrottledClickListener
            }
            val city = vehicleDetectionCity?.citys
            val intent = Intent(this, VehicleDetectionCitySelectorActivity::class.java)
            intent.putExtra("KEY_CITY_INFOS", city as Serializable)
            startActivityForResult(intent, REQUEST_CODE_CITY)
        }
        tv_search_cover.setThrottledClickListener {
            showError(vehicleDetectionCity?.tipsTop ?: "当前城市暂不支持检测服务")
        }
    }

    private fun setSearchCursorVisible(visible: Boolean) {
        //设置输入框是否显示光标
        edt_search.isCursorVisible = visible
    }

    private var searchAdapter: BaiduMapAddressAdapter? = null
    private val searchList: MutableList<AddressEntry> = ArrayList()

    /**
     * Sorts the POIs by distance from the given point, then converts them, stamping each entry
     * with the city id and that point.
     */
    private fun toAddressEntries(list: List<PoiInfo>, cityId: String, latitude: Double, longitude: Double): List<AddressEntry> {
        return GeoUtils.toAddressEntries(GeoUtils.sortByDistance(list, latitude, longitude), cityId, latitude, longitude)
    }

    /**
     * 按坐标搜索附近的 poi 点
     */
    private fun searchNearbyPoi(latLng: LatLng) {
        // When offline, no request is made and the footer status is left unchanged.
        if (!isNetworkAvailable()) {
            bad_network.show()
            return
        }
        poiFooterView.setStatus(OrderFooterView.STATUS_LOADING)

        // The callback gets the city name, area code, a status code and a POI list. A non-zero
        // code hides the city label. An area outside the configured cities returns early, so the
        // footer stays in loading state and poiPage does not advance.
        baiduMapSearchHelper.reverseGeocode(latLng.latitude, latLng.longitude, 1000, PAGE_SIZE, poiPage) { cityName, adcode, code, list ->
            if (code != 0) {
                tv_city.visibility = View.GONE
            } else {
                tv_city.visibility = View.VISIBLE
            }
            val cityInfo = resolveCity(adcode.toString())
            if (cityInfo == null) {
                cityName?.let { tv_city.text = it }
                return@reverseGeocode
            }
            tv_city.text = cityInfo.cityName
            cityId = cityInfo.cityId
            if (list == null) {
                if (poiPage == INITIAL_PAGE) {
                    showError("暂未搜索到相关地址")
                }
                poiFooterView.setStatus(OrderFooterView.STATUS_END)
                return@reverseGeocode
            }
            if (poiPage == INITIAL_PAGE && list.isEmpty()) {
                showError("暂未搜索到相关地址")
            }
            // A page counts as the last one when it has at most PAGE_SIZE - 1 items. For example,
            // 20 results keep load-more on, while 19 mark the end.
            if (PAGE_SIZE - 1 >= list.size) {
                mapLoadEnd = true
                poiFooterView.setStatus(OrderFooterView.STATUS_END)
            } else {
                poiFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
            }
            // The first page replaces the list and scrolls to the top. Later pages are appended.
            // The page number goes up only after a page has been added.
            if (poiPage == INITIAL_PAGE) {
                poiData.clear()
                recyclerview_poi.scrollToPosition(0)
            }
            poiData.addAll(toAddressEntries(list, cityId ?: "", latLng.latitude, latLng.longitude))
            adapterLocation?.notifyDataSetChanged()
            poiPage++
        }
    }

    /**
     * 关键词 搜索
     *
     * @param searchKeyword 关键词
     */
    private fun searchKeyword(searchKeyword: String) {

        if (!isNetworkAvailable()) {
            showError("网络异常")
            return
        }
        iv_clearKey.show()
        searchFooterView.setStatus(OrderFooterView.STATUS_LOADING)
        // Searches in the city whose name the label currently shows, using the current
        // locationPage.
        baiduMapSearchHelper.searchInCity(tv_city.text.toString(), searchKeyword, PAGE_SIZE, locationPage) { list ->
            val curKeyword = edt_search.text.toString()
            // A response that arrives after the box was cleared is dropped, so the hidden list is
            // not filled again.
            if (curKeyword.isEmpty()) return@searchInCity

            if (list == null) {
                if (locationPage == INITIAL_PAGE) {
                    showError("暂未搜索到相关地址")
                }
                searchFooterView.setStatus(OrderFooterView.STATUS_END)
                return@searchInCity
            }
            if (locationPage == INITIAL_PAGE && list.isEmpty()) {
                showError("暂未搜索到相关地址")
            }
            if (PAGE_SIZE - 1 >= list.size) {
                locationEnd = true
                searchFooterView.setStatus(OrderFooterView.STATUS_END)
            } else {
                searchFooterView.setStatus(OrderFooterView.STATUS_LOAD_MORE)
            }
            recyclerview_search.show()
            if (locationPage == INITIAL_PAGE) {
                searchList.clear()
                recyclerview_search.scrollToPosition(0)
            }
            tv_cancelSearch.visibility = View.VISIBLE
            // Keyword results are sorted by distance from cameraLat/cameraLng, not from the
            // current map center.
            searchList.addAll(toAddressEntries(list, cityId ?: "", cameraLat, cameraLng))
            searchAdapter?.notifyDataSetChanged()
            locationPage++
        }
    }

    /**
     * A null code becomes the text "null" before the lookup. With no match, or a match with no
     * name, the bottom bar and search cover are shown. The empty click listener makes the bottom
     * bar take taps without acting on them, and null is returned. A match hides both views and
     * sets the label.
     */
    private fun resolveCity(cityCode: String?): City? {
        val city = GeoUtils.findCityByCode(cityCode.toString(), vehicleDetectionCity?.citys)
        if (city?.cityName.isNullOrEmpty()) {
            ll_bottom.visibility = View.VISIBLE
            tv_search_cover.visibility = View.VISIBLE
            ll_bottom.setThrottledClickListener {}
            return null
        } else {
            ll_bottom.visibility = View.GONE
            tv_search_cover.visibility = View.GONE
            tv_city.text = city?.cityName
            return city
        }
    }

    companion object {
        /**
         * 选中地址的 Intent key
         */
        const val KEY_INTENT_ADDRESS = "key_intent_address"

        /**
         * 城市选择请求码
         */
        const val REQUEST_CODE_CITY = 10001


        /**
         * Compared with each result size to detect the last page.
         */
        const val PAGE_SIZE = 20
        const val INITIAL_PAGE = 0

    }

    /**
     * The entry goes back under KEY_INTENT_ADDRESS, the same key applyInitialLocation reads a
     * starting address from.
     */
    override fun onAddressClick(addressEntry: AddressEntry, position: Int) {
        val data = Intent()
        data.putExtra(KEY_INTENT_ADDRESS, addressEntry)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun setCityList(list: List<City>?) {
        // Sorts the cities by initial and drops null entries, then writes the list back into the
        // config that resolveCity and the city selector read.
        val cityList = list?.asSequence()?.sortedBy { it.initial }?.filterNotNull()?.toMutableList()
        vehicleDetectionCity?.citys = cityList
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK && data != null) {
            val city = data.getSerializableExtra("KEY_CITY_INFOS")
            if (city is City) {
                // Choosing the city already resolved does nothing. cityId is assigned only in
                // locateUser and searchNearbyPoi, so it is not changed here.
                if (cityId == city.cityId) {
                    return
                }
                poiPage = INITIAL_PAGE
                mapLoadEnd = false
                lng = NumberUtils.parseDouble(city.longitude)
                lat = NumberUtils.parseDouble(city.latitude)
                tv_city.text = city.cityName
                // The camera move is posted to the main looper with a 50 ms delay instead of
                // running right away.
                Handler(Looper.getMainLooper()).postDelayed({
                    baiduMapViewHelp.moveToLocation(NumberUtils.parseDouble(city.latitude), NumberUtils.parseDouble(city.longitude))
                }, 50)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The MapView lifecycle calls are passed on in step with the activity.
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    /**
     * Stops the location updates and unregisters from EventBus before the activity is torn down.
     */
    override fun onDestroy() {
        hideLoading()
        map_view.onDestroy()
        LocationHelper.stopLocation()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
