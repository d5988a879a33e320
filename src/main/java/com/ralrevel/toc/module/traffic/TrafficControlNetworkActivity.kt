/*
 * Shows a screen of traffic service points for one city and one chosen service type, with a
 * tappable service grid, a full service panel, and a paged list of points that can be called or
 * navigated to. A first refresh fetches the service catalogue once, builds an eight-cell grid, and
 * restores the selection. After that, every refresh or page request goes straight to the point
 * list. The point query uses the first entry of selectedList as the service and the city label's
 * text as the city. The grid order and the selection are stored in shared preferences when the
 * activity is destroyed.
 */
package com.ralrevel.toc.module.traffic

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.DrawableTextView
import com.caltevio.component.NoScrollGridView
import com.privetor.component.refresh.RefreshLayout
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.traffic.TrafficAdressInfo
import com.privetor.data.traffic.TrafficServiceListInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.UiUtils
import com.ralrevel.toc.component.traffic.TrafficServicePopSelectListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.extensions.add as addToActivity

import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.setVisible

import app.extensions.show

import app.extensions.toast

import app.net.HttpClient

import app.network.ApiClient
import com.branerio.result.startActivity as startActivityWithResult
import java.text.MessageFormat
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class TrafficControlNetworkActivity : NoFragmentActivity() {
    /**
     * The last successful catalogue response; setupServiceGrid reads its home entries and its list
     * groups, and assumes it is non-null.
     */
    private var trafficServiceListInfo: TrafficServiceListInfo? = null
    /**
     * The grid cells. Once filled it holds seven services followed by a "more" entry, so index 7
     * is the panel opener; while it is non-empty, loadServiceList skips the catalogue request.
     */
    private var homeList: MutableList<TrafficServiceListInfo.HomeInfo> =
        emptyList<TrafficServiceListInfo.HomeInfo>().toMutableList()
    /**
     * The grid order restored from and saved to preferences; when non-empty it replaces the
     * server's home entries in setupServiceGrid.
     */
    private var historyList: MutableList<TrafficServiceListInfo.HomeInfo> =
        emptyList<TrafficServiceListInfo.HomeInfo>().toMutableList()
    /**
     * Groups shown in the full service panel, taken from the catalogue's list.
     */
    private var listInfoGroups: List<TrafficServiceListInfo.ListInfoX> = emptyList()
    /**
     * The current selection; only index 0 is used for queries and highlighting, so it must hold at
     * least one entry before any point request.
     */
    private var selectedList: MutableList<TrafficServiceListInfo.HomeInfo> =
        emptyList<TrafficServiceListInfo.HomeInfo>().toMutableList()
    /**
     * The next page to request; it resets to 1 on a first load and advances only after a response
     * that carries a non-null list.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_control_network)
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        // The city comes from dataLoader.initCity when set; otherwise it comes from the stored
        // top-left city name. A stored name whose lookup returns attach "0" falls back to the same
        // default name.
        val preCityName = dataLoader.initCity
        var initCityName: String
        if (preCityName.isNullOrEmpty()) {
            initCityName = dataLoader.load(this, "HomeLeftTopCityName", "全国")
            val cityAndProvId = Data.getCityAndProvId(initCityName)
            if (cityAndProvId.attach == "0") {
                initCityName = "全国"
            }
        } else {
            initCityName = preCityName
        }
        // This label's text is the city state itself: loadSpotList converts it to a city ID on
        // every request.
        findViewById<DrawableTextView>(R.id.dt_location)
            .text = initCityName;
        findViewById<DrawableTextView>(R.id.dt_location).onClick {
            // Opens the city picker with the getOnlyNation flag; the subscription is tied to this
            // activity through addToActivity.
            startActivityWithResult<GetAllCityActivity>("getOnlyNation" to true)
                .subscribe({ intent ->
                    val cityName = intent.getStringExtra("cityName")
                    // An empty or missing result keeps the current city and skips the reload.
                    if (cityName.isNullOrEmpty()) {
                        return@subscribe
                    }
                    findViewById<DrawableTextView>(R.id.dt_location)
                        .text = cityName;
                    loadServiceList(true)
                }, { it.printStackTrace() }).addToActivity(this@TrafficControlNetworkActivity)
            // Hides the full service panel shortly after the picker opens, so it is not left open
            // behind it.
            findViewById<LinearLayout>(R.id.ll_all_list).postDelayed({
                findViewById<LinearLayout>(R.id.ll_all_list).hide()
            }, 500)
        }
        // Pull-to-refresh restarts from page 1 through loadServiceList(true), load-more calls
        // loadServiceList(false), and triggerRefresh starts the first load straight away.
        findViewById<RefreshLayout>(R.id.refresh)
            .setAdapter(GenericListAdapter<TrafficAdressInfo.ListInfo>(
                this
            ).setLayoutId(R.layout.item_traffic_adress_list).setItemBinder { holder: HolderHelper, e: TrafficAdressInfo.ListInfo ->
                bindListData(holder, e)
            }
            ).setSwipeEnabled(true).removeFooter()
            .setEmptyText("没有符合条件的网点").setEmptyImage(R.drawable.img_traffic_none)
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    loadServiceList(true)
                }
            })
            .setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore() {
                    loadServiceList(false)
                }
            })
            .triggerRefresh()
    }

    override fun onDestroy() {
        // Both lists are written before super.onDestroy, so a grid reordered from the panel and
        // the last selection come back on the next launch; an empty list removes its stored key
        // instead.
        saveStoredList("spServiceListHistory", historyList)
        saveStoredList("spServiceListSelected", selectedList)
        super.onDestroy()
    }

    /**
     * Binds one point row: empty address, hours or distance fields are hidden rather than shown
     * blank, and the two buttons open navigation or the dialer.
     */
    private fun bindListData(holder: HolderHelper, e: TrafficAdressInfo.ListInfo) {
        holder.setText(R.id.tv_name, e.name)
        val tvAdress: TextView = holder.getView(R.id.tv_address) as TextView
        setTextOrHide(tvAdress, e.address)
        val tvTime: TextView = holder.getView(R.id.tv_time) as TextView
        setTextOrHide(tvTime, e.workHours)
        val tvDistance = holder.getView(R.id.tv_distance) as TextView
        setTextOrHide(tvDistance, e.distance)
        (holder.getView(R.id.fl_navigation) as FrameLayout).onClick {
            // Navigation choices appear only while location is enabled. Otherwise the user is sent
            // to the location settings screen when some activity can handle it, or is only told to
            // enable location.
            if (AppUtils.isLocationEnabled(this@TrafficControlNetworkActivity)) {
                showNavigationOptions(e)
            } else {
                val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                if (packageManager.queryIntentActivities(locationIntent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    showError("请打开定位")
                    startActivity(locationIntent)
                } else {
                    showError("请到系统设置中开启定位")
                }
            }
        }
        (holder.getView(R.id.fl_tel) as FrameLayout).onClick {
            DialogBuilder(this@TrafficControlNetworkActivity)
                .setMessage(
                    MessageFormat.format(
                        "确定拨打:{0}吗？\n(在拨号界面直接拨号即可)",
                        e.tel
                    )
                )
                .setTitle("联系电话")
                .setSureListener {
                    // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                    // needed; a device without a dialer gets an error message instead of a crash.
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + e.tel))
                    try {
                        startActivity(dialIntent)
                    } catch (ex: ActivityNotFoundException) {
                        showError("未找到系统拨号页面")
                    }
                }.create()
                .show()
        }
    }

    /**
     * Entry point for every refresh and page request. While the grid is populated it goes directly
     * to the point list. Otherwise it first fetches the catalogue, and setupServiceGrid then
     * starts the point load.
     */
    private fun loadServiceList(isFirst: Boolean) {
        if (homeList.isNotEmpty()) {
            loadSpotList(isFirst)
            return
        }
        HttpClient.fromContext(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("Gov/service_list")
            .get(object :
                HttpClient.HttpCallback<JsonObjectInfo<TrafficServiceListInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<TrafficServiceListInfo>?) {
                    // A reply that is not a success is routed into onFailed, so the history row is
                    // hidden and the list shows its load error.
                    if (!HttpClient.isSuccess(data)) {
                        onFailed(data!!.msg)
                        return
                    }
                    findViewById<LinearLayout>(R.id.ll_history).show()
                    findViewById<View>(R.id.space).show()
                    trafficServiceListInfo = data!!.data
                    setupServiceGrid(isFirst)
                }

                override fun onFailed(msg: String?) {
                    findViewById<LinearLayout>(R.id.ll_history).hide()
                    findViewById<View>(R.id.space).hide()
                    findViewById<RefreshLayout>(R.id.refresh).showLoadError()
                }
            })
    }

    /**
     * Fetches one page of points for the selected service and the labelled city. With isFirst it
     * resets page to 1, shows the spinner and scrolls to the top, so the new page replaces the
     * list instead of following it.
     */
    private fun loadSpotList(isFirst: Boolean) {
        if (isFirst) {
            page = 1
            findViewById<RefreshLayout>(R.id.refresh).swipeRefreshLayout.isRefreshing = true
            findViewById<RefreshLayout>(R.id.refresh).listView.setSelection(0)
        }
        HttpClient.fromContext(this)
            .addParam("page", "" + page)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("service_id", selectedList[0].id)
            .addParam("city",
                Data.getCityID(findViewById<DrawableTextView>(R.id.dt_location).text.toString())
                    .toString()).setUrl("Gov/spot_list")
            .get(object :
                HttpClient.HttpCallback<JsonObjectInfo<TrafficAdressInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<TrafficAdressInfo>?) {
                    if (!HttpClient.isSuccess(data)) {
                        showError(data!!.msg)
                        // Even on a failed reply an empty list is passed on, so the refresh layout
                        // still receives a result for this request.
                        if (isFirst) findViewById<RefreshLayout>(R.id.refresh).onLoadSuccess(ArrayList<Any>())
                        else findViewById<RefreshLayout>(R.id.refresh).setList(emptyList<TrafficAdressInfo.ListInfo>())
                        return
                    }
                    val list: List<TrafficAdressInfo.ListInfo?>? = data!!.data.list
                    if (list != null) {
                        // Example: the first load requests page 1 and moves page to 2; the next
                        // load-more then requests page 2.
                        page += 1
                        if (isFirst) findViewById<RefreshLayout>(R.id.refresh)
                            .onLoadSuccess(list)
                        else findViewById<RefreshLayout>(R.id.refresh).setList(list)
                    }
                }

                override fun onFailed(msg: String?) {
                    // On a network failure the list gets the same empty result before the message
                    // is shown.
                    if (isFirst) findViewById<RefreshLayout>(R.id.refresh).onLoadSuccess(ArrayList<Any>())
                    else findViewById<RefreshLayout>(R.id.refresh).setList(emptyList<TrafficAdressInfo.ListInfo>())
                    showError(msg)
                }
            })
    }

    /**
     * Builds the grid from stored history, or else from the first seven server entries plus a
     * "more" cell with id "0". It then restores or defaults the selection, starts the point load,
     * and attaches the grid adapter and click handling.
     */
    private fun setupServiceGrid(isFirst: Boolean) {
        historyList = readStoredList("spServiceListHistory") as MutableList<TrafficServiceListInfo.HomeInfo>
        if (historyList.isNotEmpty()) {
            homeList.clear()
            homeList.addAll(historyList)
        } else {
            val home: List<TrafficServiceListInfo.HomeInfo> = trafficServiceListInfo!!.home
            // Fewer than seven server entries cannot fill the grid, so the screen shows a load
            // error and no point request is made.
            if (home.isEmpty() || home.size < 7) {
                findViewById<LinearLayout>(R.id.ll_history).hide()
                findViewById<View>(R.id.space).hide()
                findViewById<RefreshLayout>(R.id.refresh).showLoadError()
                return
            }
            homeList.clear()
            homeList.addAll(home.subList(0, 7))
            homeList.add(TrafficServiceListInfo.HomeInfo("0", "更多"))
        }
        listInfoGroups = trafficServiceListInfo!!.list
        // A stored selection wins; with none, the first grid cell becomes the selected service.
        selectedList = readStoredList("spServiceListSelected") as MutableList<TrafficServiceListInfo.HomeInfo>
        if (selectedList.isEmpty()) {
            selectedList.add(homeList[0])
        }
        loadSpotList(isFirst)
        findViewById<NoScrollGridView>(R.id.gv_service).adapter =
            GenericListAdapter<TrafficServiceListInfo.HomeInfo>(this, homeList, R.layout.item_traffic_service)
                .setItemBinder { holder, info -> bindGvServiceData(holder, info) }
        // Tapping the selected cell again does nothing. Tapping another cell makes it the only
        // selection, repaints the highlight, and reloads from page 1.
        findViewById<NoScrollGridView>(R.id.gv_service).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // the last grid cell is the "more" entry
                if (position == 7) {
                    openAllListPanel()
                } else {
                    val item = homeList[position]
                    if (selectedList[0].id == item.id) {
                        return
                    }
                    selectedList.clear()
                    selectedList.add(item)
                    (findViewById<NoScrollGridView>(R.id.gv_service).adapter as BaseAdapter).notifyDataSetChanged()
                    loadServiceList(true)
                }
            }
        })
    }

    /**
     * Offers navigation only through the three map apps detected by package name, showing an entry
     * for each installed one; if none is installed, a toast is shown and no popup opens.
     */
    private fun showNavigationOptions(e: TrafficAdressInfo.ListInfo) {
        val latLng = LatLng(e.latitude.toDouble(), e.longitude.toDouble())
        val baidu = AppUtils.isAppInstalled(this, "com.baidu.BaiduMap")
        val gaode = AppUtils.isAppInstalled(this, "com.autonavi.minimap")
        val tengxun = AppUtils.isAppInstalled(this, "com.tencent.map")
        if (!baidu && !gaode && !tengxun) {
            toast("未安装地图软件，无法导航")
        } else {
            val popView = LayoutInflater.from(this).inflate(R.layout.pop_map_list, null)
            // The popup is focusable and dismisses on an outside touch; each app entry builds a
            // route intent to the point's coordinates and name.
            val choiceOptionPop = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val ll_baidu = popView.findViewById<LinearLayout>(R.id.ll_baidu)
            val ll_gaode = popView.findViewById<LinearLayout>(R.id.ll_gaode)
            val tv_tengxun = popView.findViewById<TextView>(R.id.tv_tengxun)
            ll_baidu.setVisible(baidu)
            ll_gaode.setVisible(gaode)
            tv_tengxun.setVisible(tengxun)
            ll_baidu.onClick {
                val intent_baidu = Intent()
                intent_baidu.data =
                    Uri.parse("baidumap://map/direction?destination=latlng:" + latLng.latitude + "," + latLng.longitude + "|name:" + e.name + "&mode=driving")
                startActivity(intent_baidu)
            }
            ll_gaode.onClick {
                val intent_baidu = Intent()
                intent_baidu.setPackage("com.autonavi.minimap")
                intent_baidu.action = Intent.ACTION_VIEW
                intent_baidu.addCategory(Intent.CATEGORY_DEFAULT)
                intent_baidu.data = Uri.parse(
                    "androidamap://route?sourceApplication=" + "che300" + "&dlat=" + latLng.latitude + "&dlon=" + latLng.longitude + "&" + "dname=" + e.name + "&" + "dev=0&t=0"
                )
                startActivity(intent_baidu)
            }
            tv_tengxun.onClick {
                val intent_baidu = Intent()
                intent_baidu.data =
                    Uri.parse("qqmap://map/routeplan?type=drive&to=" + e.name + "&tocoord=" + latLng.latitude.toString() + "," + latLng.longitude + "&policy=1" + "&referer=che300")
                startActivity(intent_baidu)
            }
            popView.findViewById<View>(R.id.tv_close).onClick {
                choiceOptionPop.dismiss()
            }
            // Dismissal restores full window alpha, undoing the dimming set after showAtLocation
            // below.
            choiceOptionPop.setOnDismissListener {
                val lp = this@TrafficControlNetworkActivity.window.attributes
                lp.alpha = 1f
                this@TrafficControlNetworkActivity.window.attributes = lp
            }
            choiceOptionPop.isOutsideTouchable = true
            choiceOptionPop.animationStyle = R.style.assess_dialog_anim
            choiceOptionPop.showAtLocation(
                findViewById<View>(R.id.space),
                Gravity.BOTTOM,
                0,
                0
            )
            // Dims the activity window to 40% while the popup is open.
            val lp: WindowManager.LayoutParams = this.window.attributes
            lp.alpha = .4f
            window.attributes = lp
        }
    }

    /**
     * Sizes and shows the full service panel, binds its groups, and animates it in. Its height is
     * 80% of the screen height minus 100dp. Example: a 2000px screen at density 3 gives (2000 -
     * 300) * 0.8 = 1360px.
     */
    private fun openAllListPanel() {
        ((UiUtils.getDisplayMetrics(this).heightPixels - dip(100)).toFloat() * 8f / 10f).toInt().let {
            findViewById<LinearLayout>(R.id.ll_more).apply {
                layoutParams.height = it
                // Reassigning the same params object makes the new height take effect.
                layoutParams = layoutParams
            }
            // The close button hides the panel and plays the top_out animation; the same handler
            // is set again each time the panel opens.
            findViewById<FrameLayout>(R.id.fl_close).onClick {
                findViewById<LinearLayout>(R.id.ll_all_list).hide()
                findViewById<LinearLayout>(R.id.ll_all_list).also { it.animation = AnimationUtils.loadAnimation(this@TrafficControlNetworkActivity, R.anim.top_out) }
            }
            findViewById<RecyclerView>(R.id.rv_list).apply {
                layoutManager = LinearLayoutManager(this@TrafficControlNetworkActivity)
                adapter = RBAdapter<TrafficServiceListInfo.ListInfoX>(this@TrafficControlNetworkActivity)
                    .setLayoutId(
                        R.layout.item_traffic_pop_list
                    ).setDataList(listInfoGroups).setBindListener(object : ItemBinder<TrafficServiceListInfo.ListInfoX> {
                        override fun convert(
                            holder: HolderHelper,
                            e: TrafficServiceListInfo.ListInfoX,
                        ) {
                            bindPopListItem(holder, e)
                        }
                    })
            }
            findViewById<LinearLayout>(R.id.ll_all_list).show()
            findViewById<LinearLayout>(R.id.ll_all_list).also { it.animation = AnimationUtils.loadAnimation(this, R.anim.top_in) }
        }
    }

    /**
     * Highlights the cell whose id matches the first selected service; every other cell uses the
     * plain colours, so a repaint after a selection change moves the highlight.
     */
    private fun bindGvServiceData(holder: HolderHelper, info: TrafficServiceListInfo.HomeInfo) {
        (holder.getView(R.id.tv_name) as TextView).let {
            it.text = info.name
            if (info.id == selectedList[0].id) {
                it.setTextColor(getColorCompat(R.color.orange))
                it.setBackgroundResource(R.drawable.button_corners_2dp_solid_ffe0cc)
            } else {
                it.setTextColor(getColorCompat(R.color.text1))
                it.setBackgroundResource(R.drawable.button_2dp_f5f5f5)
            }
        }
    }

    /**
     * Binds one panel group, passing it the live selectedList so the current choice shows as
     * selected. Any pick closes the panel, and only a change of the first selected id changes
     * state.
     */
    fun bindPopListItem(holder: HolderHelper, item: TrafficServiceListInfo.ListInfoX) {
        val select_list = holder.getView(R.id.select_list) as TrafficServicePopSelectListView
        val list_info = item.list
        select_list.setList(list_info)
            .setSelected(selectedList)
            .setTitle(item.name)
            .setOnClickSelectedListener(object : TrafficServicePopSelectListView.OnClickSelectedListener {
                override fun onClickSelected(data: List<TrafficServiceListInfo.HomeInfo>) {
                    findViewById<LinearLayout>(R.id.ll_all_list).hide()
                    findViewById<LinearLayout>(R.id.ll_all_list).also {
                        it.animation = AnimationUtils.loadAnimation(
                            this@TrafficControlNetworkActivity,
                            R.anim.top_out
                        )
                    }
                    if (selectedList[0].id == data[0].id) {
                    } else {
                        val baseAdapter = findViewById<NoScrollGridView>(R.id.gv_service).adapter as BaseAdapter
                        selectedList.clear()
                        selectedList.addAll(data)
                        // A pick already in the grid only needs a repaint and a reload. Otherwise
                        // the pick is inserted at index 0, and the element pushed to index 7 is
                        // removed. Example: with cells A–G plus "more", picking X gives X, A–F,
                        // "more", so "more" stays at index 7. The new order is copied into
                        // historyList so it is saved on destroy.
                        if (homeList.contains(data[0])) {
                            baseAdapter.notifyDataSetChanged()
                            loadServiceList(true)
                        } else {
                            homeList.add(0, data[0])
                            homeList.subList(7, 8).clear()
                            historyList.clear()
                            historyList.addAll(homeList)
                            baseAdapter.notifyDataSetChanged()
                            loadServiceList(true)
                        }
                    }
                }
            })
    }

    /**
     * Each tag is both its own preferences file and the key inside it. With nothing stored, an
     * empty ArrayList is returned; otherwise Gson rebuilds the list of HomeInfo from the stored
     * JSON.
     */
    fun readStoredList(tag: String): List<TrafficServiceListInfo.HomeInfo> {
        val sharedPreferences = getSharedPreferences(tag, MODE_PRIVATE)
        val listInfoHome: MutableList<TrafficServiceListInfo.HomeInfo> = ArrayList()
        val json = sharedPreferences.getString(tag, null)
        if (json != null) {
            val gson = Gson()
            return gson.fromJson<List<TrafficServiceListInfo.HomeInfo>>(json, object : TypeToken<List<TrafficServiceListInfo.HomeInfo>>() {}.type)
        }
        return listInfoHome
    }

    /**
     * A null or empty list removes the key. Otherwise the file is cleared and the list is stored
     * as JSON. commit writes synchronously before onDestroy continues.
     */
    fun saveStoredList(tag: String, list: List<TrafficServiceListInfo.HomeInfo>?) {
        val sharedPreferences = getSharedPreferences(tag, MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        if (list.isNullOrEmpty()) {
            editor.remove(tag)
        } else {
            val dataIt = Gson().toJson(list)
            editor.clear()
            editor.putString(tag, dataIt)
        }
        editor.commit()
    }

    /**
     * Null and empty text both hide the view, and a non-empty value makes it visible again, which
     * matters for reused rows.
     */
    fun setTextOrHide(view: TextView, text: String?) {
        if (text.isNullOrEmpty()) {
            view.hide()
        } else {
            view.show()
            view.text = text
        }
    }
}
