/*
 * Android screen for picking one or more regions from a province list and a per-province city
 * drawer, and returning the choice to the caller as an activity result. onCreate reads the option
 * extras, builds the province ListView and its sectioned CityAdapter, and wires the slide bar, the
 * located-city row and the recent-city grid. Tapping a province either finishes at once or fills
 * the drawer's city list through populateCityList. In multi-select mode every tap edits the shared
 * selectedCities set, and refreshSelectedCities then redraws the chip grid, the slide bar letters
 * and both adapters. The result goes back through finishWithCity or finishWithCityList.
 */
package com.ralrevel.toc.module.selector

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import com.caltevio.component.CorrectMeasureDrawerLayout
import com.caltevio.component.NoScrollGridView
import com.privetor.component.SlideBar
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.ProvinceInfo
import com.privetor.util.SpUtils
import com.privetor.util.JsonUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.removeBy
import app.extensions.setThrottledClickListener
import app.extensions.show

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

class CitySelectorActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate; when true, provinces with more than one city get a leading
     * 全省 entry with id 0.
     */
    private var hasBaseCity = false//选中省份 ，是否显示"全国/全省"
    /**
     * When true, a single-select result is saved to the recent-city history and that history is
     * shown as a grid.
     */
    private var showRecently = false
    /**
     * Multi-select mode: taps edit selectedCities and the result is sent only from the 确定 button
     * or a shortcut row.
     */
    var choseMore = false
    var showPlate = false    //显示省份简字
    /**
     * Cap checked by isSelectionFull; it is read from the intent and defaults to
     * DEFAULT_MAX_CITY_NUMS.
     */
    private var maxCityNums = 0    //最多选择数
    private var showCountry = true //是否显示“全国选项”
    /**
     * Insertion order is kept, so the returned list and the chip grid show entries in the order
     * they were picked.
     */
    var selectedCities: LinkedHashSet<CityInfo> = LinkedHashSet()//选中的城市
    /**
     * Snapshot of selectedCities given to selectedAdapter; it is rebuilt on every
     * refreshSelectedCities call.
     */
    private var selectedCityList = arrayListOf<CityInfo>()
    private var provinceAdapter: CityAdapter? = null
    var cityListAdapter: AbstractListAdapter<CityInfo>? = null

    lateinit var selectedAdapter: GenericListAdapter<CityInfo>
    lateinit var layout: LinearLayout
    lateinit var frmCity: FrameLayout
    lateinit var drawerLayout: CorrectMeasureDrawerLayout
    lateinit var cityListView: ListView

    companion object {
        /**
         * Result extra holding the picked ArrayList in multi-select mode; CITY_INFO_KEY holds the
         * single Parcelable CityInfo otherwise.
         */
        const val CITY_LIST_KEY = "city_list"
        const val CITY_INFO_KEY = "city_info"
        const val HAS_BASE_CITY_KEY = "hasBaseCity" //选中省份，是否显示"全国/全省"
        const val SHOW_COUNTRY_KEY = "showCountry" //是否显示“全国选项”
        const val SHOW_RECENTLY_KEY = "showRecently" //是否显示”最近选择“
        const val CHOSE_MORE_KEY = "choseMore"// 多选？
        const val SHOW_PLATE_KEY = "showPlate"//显示省份简字
        const val MAX_CITY_NUMS_KEY = "maxCityNums"  //最多选择数
        /**
         * Input extra read only in multi-select mode to pre-fill selectedCities.
         */
        const val SELECTED_LIST_KEY = "selected_list" //已经选择的列表List<CityInfo>
        private const val DEFAULT_MAX_CITY_NUMS = 10
        private const val LOCATION_LETTER = "定"
        private const val SELECTED_LETTER = "已"
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }

    /**
     * Builds a fresh adapter for the drawer's city list each time a province is opened, then opens
     * the drawer; it needs cityListView, which initViews assigns.
     */
    private fun populateCityList(cities: List<CityInfo>) {
        cityListAdapter = object : AbstractListAdapter<CityInfo>(this, cities, R.layout.item_city_listview_layout) {
            // Tracks whether the list has exactly one city, so the plate prefix is hidden for that
            // lone entry even when showPlate is on.
            private var singleItem: Boolean = items?.run { size == 1 } ?: false

            override fun setItems(list: List<CityInfo>?) {
                singleItem = list?.run { size == 1 } ?: false
                super.setItems(list)
            }

            override fun convert(holder: ViewHolder, item: CityInfo) {
                holder.setText(butterknife.R.id.text, item.cityName)
                if (showPlate && !singleItem) {
                    holder.setText(R.id.plate, item.plate_prefix)
                    holder.getView<View>(R.id.plate).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.plate).visibility = View.GONE
                }
                // Multi-select rows show orange text and a check mark when the item is already in
                // selectedCities.
                if (choseMore) {
                    if (selectedCities.contains(item)) {
                        holder.getView<TextView>(butterknife.R.id.text).setTextColor(getColorCompat(R.color.orange))
                        holder.getView<TextView>(R.id.plate).setTextColor(getColorCompat(R.color.orange))
                        holder.getView<View>(R.id.check).visibility = View.VISIBLE
                    } else {
                        holder.getView<TextView>(butterknife.R.id.text).setTextColor(getColorCompat(R.color.gray_333333))
                        holder.getView<TextView>(R.id.plate).setTextColor(getColorCompat(R.color.gray_999999))
                        holder.getView<View>(R.id.check).visibility = View.GONE
                    }
                    // Toggles the item; adding is refused with an error once the cap is reached.
                    holder.itemView.setOnClickListener {
                        if (selectedCities.contains(item)) {
                            selectedCities.remove(item)
                        } else {
                            if (item.id == 0) {//全国，全省 的选项
                                // A province-wide entry may still be added when full if it only
                                // replaces cities of its own province; for example, with Hangzhou
                                // and Ningbo from one province selected, tapping that province's
                                // 全省 drops both and adds one entry.
                                if (selectedCities.filter { it.provinceId == item.provinceId }.isEmpty() && isSelectionFull()) {
                                    showError("最多选择${maxCityNums}个地区")
                                    return@setOnClickListener
                                }
                                val map = mutableMapOf(Pair(item.id, item))
                                // 移除这个省已经选择的
                                selectedCities.removeBy { it.provinceId == item.provinceId }
                                selectedCities.add(item)
                            } else {
                                // A single city clears its province's 全省 entry so the two never
                                // coexist; isSelectionFull also drops any 全国 entry before
                                // counting.
                                if (isSelectionFull()) {
                                    showError("最多选择${maxCityNums}个地区")
                                    return@setOnClickListener
                                }
                                //移除全国、全省
                                selectedCities.removeBy { it.provinceId == item.provinceId && it.id == 0 }
                                selectedCities.add(item)
                            }
                        }
                        // The chip grid, the drawer rows and the province count badges all read
                        // selectedCities, so all three are refreshed.
                        refreshSelectedCities()
                        cityListAdapter?.notifyDataSetChanged()
                        provinceAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    // Single-select finishes with the city; toggleDrawer then closes and locks the
                    // drawer.
                    holder.itemView.setOnClickListener {
                        finishWithCity(item)
                        toggleDrawer()
                    }
                }
            }
        }
        cityListView.adapter = cityListAdapter
        cityListAdapter?.items = cities
        openCityDrawer()
    }

    /**
     * Shows the 已选 title and chip grid only in multi-select mode with at least one selection, and
     * rebuilds the slide bar letters, since the 已 letter depends on the same condition.
     */
    private fun refreshSelectedCities() {
        selectedCityList.clear()
        selectedCityList.addAll(getSelectedCityList())
        if (!selectedCityList.isEmpty() && choseMore) {
            findViewById<TextView>(R.id.tv_select_title).show()
            findViewById<NoScrollGridView>(R.id.nsg_selected_city).show()
        } else {
            findViewById<TextView>(R.id.tv_select_title).hide()
            findViewById<NoScrollGridView>(R.id.nsg_selected_city).hide()
        }
        selectedAdapter.items = selectedCityList
        val gridView = findViewById<NoScrollGridView>(R.id.nsg_selected_city)
        gridView.adapter = selectedAdapter
        findViewById<SlideBar>(R.id.slide_bar).setLetters(buildSectionLetters())
    }

    private fun unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Option flags are read first because the header, adapters and slide bar letters built below
     * depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_selector)
        setTitleBar("选择地区", R.drawable.nav_close_black, 0)
        hasBaseCity = intent.getBooleanExtra(HAS_BASE_CITY_KEY, false)
        showRecently = intent.getBooleanExtra(SHOW_RECENTLY_KEY, false)
        choseMore = intent.getBooleanExtra(CHOSE_MORE_KEY, false)
        showPlate = intent.getBooleanExtra(SHOW_PLATE_KEY, true)
        maxCityNums = intent.getIntExtra(MAX_CITY_NUMS_KEY, DEFAULT_MAX_CITY_NUMS)
        showCountry = intent.getBooleanExtra(SHOW_COUNTRY_KEY, false)
        // The header is inflated against the province ListView and added before its adapter is
        // set, so the adapter's positions are shifted by one in the ListView.
        layout = layoutInflater.inflate(R.layout.layout_city_header, findViewById<ListView>(R.id.province_list), false) as LinearLayout
        findViewById<ListView>(R.id.province_list).addHeaderView(layout, null, false)
        findViewById<TextView>(R.id.tv_select_title).hide()
        findViewById<NoScrollGridView>(R.id.nsg_selected_city).hide()
        // Chips are bound by bindViewData; tapping one removes that selection.
        selectedAdapter = GenericListAdapter<CityInfo>(this)
                .setLayoutId(R.layout.item_selected_city)
                .setItemBinder(this::bindViewData)
        findViewById<GridView>(R.id.nsg_selected_city).adapter = selectedAdapter
        // Only multi-select shows the 确定 button, and only then is the passed-in selection
        // restored.
        if (choseMore) {
            findViewById<TextView>(R.id.tv_right).show()
            findViewById<TextView>(R.id.tv_right).text = "确定"
            findViewById<TextView>(R.id.tv_right).setOnClickListener { finishWithCityList() }
            restoreSelectedCities()
        }
        findViewById<ImageButton>(R.id.icon1).setOnClickListener { finish() }
        initNearCities()
        findViewById<TextView>(R.id.tv_gps).text = dataLoader.initCity
        // With no located city name it starts location; otherwise it looks the name up, and in
        // multi-select mode the whole selection is replaced by that city and the result is sent at
        // once.
        findViewById<LinearLayout>(R.id.ll_gps_city).onClick {
            val cityName = dataLoader.initCity
            when {
                isEmptyText(cityName) -> locateCity()
                else -> Data.getCityInfo(cityName)?.let { info: CityInfo ->
                    if (choseMore) {
                        selectedCities.clear()
                        selectedCities.add(info)
                        finishWithCityList()
                    } else {
                        finishWithCity(info)
                    }
                }
            }
        }
        // The optional 全国 entry uses provinceId 0 and section "#" and has no city list, so tapping
        // it takes the empty-cities branch below.
        val provinces = ArrayList<ProvinceInfo>()
        if (showCountry) {
            val all = ProvinceInfo()
            all.provinceId = 0
            all.sld = "#"
            all.provinceName = "全国"
            provinces.add(all)
        }
        provinces.addAll(Data.getProvinces())
        provinceAdapter = CityAdapter(this, provinces)
        findViewById<ListView>(R.id.province_list).adapter = provinceAdapter
        // The position is reduced by one to skip the header view added in onCreate.
        findViewById<ListView>(R.id.province_list).setOnItemClickListener { _, _, position, _ ->
            val province = provinceAdapter!!.getItem(position - 1) as ProvinceInfo
            val cities = ArrayList<CityInfo>()
            province.cityList?.let { cities.addAll(it) }
            // A province with no cities is treated as a nationwide choice with id 0 and provinceId
            // 0.
            if (cities.isEmpty()) {
                val city = CityInfo()
                city.initial = "#"
                city.provinceId = 0
                city.provinceName = "全国"
                city.cityName = "全国"
                city.id = 0
                if (choseMore) {
                    selectedCities.clear()
                    selectedCities.add(city)
                    finishWithCityList()
                } else {
                    finishWithCity(city)
                }
            } else if (cities.size > 1) {
                // The 全省 entry is put at index 0 so it is listed first in the drawer.
                if (hasBaseCity) {
                    val baseCity = CityInfo()
                    baseCity.initial = "#"
                    baseCity.provinceId = province.provinceId
                    baseCity.provinceName = province.provinceName
                    baseCity.cityName = "全省"
                    baseCity.id = 0
                    cities.add(0, baseCity)
                }
                populateCityList(cities)
            } else if (cities.size == 1) {
                // A single-city province finishes at once in single-select mode, but multi-select
                // still opens the drawer so the city can be toggled.
                if (choseMore) {
                    populateCityList(cities)
                } else {
                    finishWithCity(cities[0])
                }
            }
        }
        initSlideBar()
        findViewById<TextView>(R.id.tv_reset_city).onClick { locateCity() }
        // initViews runs last, so drawerLayout, frmCity and cityListView are set only after every
        // listener above is attached; those listeners touch them only on later taps.
        initViews()
    }

    /**
     * Sends selectedCities as an ArrayList in insertion order and closes the screen.
     */
    private fun finishWithCityList() {
        val selectedList = getSelectedCityList()
        val intent = Intent()
        intent.putExtra(CITY_LIST_KEY, selectedList)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Despite the name, it only ever closes the drawer and then locks it closed, so it can no
     * longer be swiped open.
     */
    private fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(frmCity)) {
            drawerLayout.closeDrawer(frmCity)
        }
        lockDrawer()
    }

    /**
     * Drops every entry with provinceId 0 (the 全国 choice) from selectedCities as a side effect,
     * then compares the rest with the cap; with a cap of 10, ten remaining entries count as full.
     */
    private fun isSelectionFull(): Boolean {
        //去除全国选项
        selectedCities.removeBy { it.provinceId == 0 }
        return selectedCities.size >= maxCityNums
    }

    /**
     * Letter order is 已 (only with selections in multi-select mode), 定, "#" when showCountry is
     * set, then the province section letters in first-seen order; for example, sections A and B
     * with selections and showCountry give [已, 定, #, A, B].
     */
    private fun buildSectionLetters(): Array<String> {
        val letters = Data.getProvinces().map { it.sld }.distinct().toMutableList()
        if (showCountry) letters.add(0, "#")
        letters.add(0, LOCATION_LETTER)
        if (choseMore && !selectedCityList.isEmpty()) {
            letters.add(0, SELECTED_LETTER)
        }
        return letters.toTypedArray()
    }

    private fun getSelectedCityList(): ArrayList<CityInfo> = ArrayList(selectedCities)

    //恢复选择
    private fun restoreSelectedCities() {
        // Each entry is rebuilt from id and provinceId alone, with names looked up again: both
        // zero means 全国, id zero means the province's 全省, anything else is a normal city.
        val selectedList = intent.getParcelableArrayListExtra<CityInfo>(SELECTED_LIST_KEY)
        if (!selectedList.isNullOrEmpty()) {
            selectedList.forEach {
                val city = CityInfo()
                city.id = it.id
                city.provinceId = it.provinceId
                if (city.id == 0 && city.provinceId == 0) {
                    city.provinceName = "全国"
                    city.cityName = "全国"
                    selectedCities.add(city)
                } else if (city.id == 0) {
                    city.provinceName = Data.getProvinceName(city.provinceId)
                    city.cityName = "全省"
                    selectedCities.add(city)
                } else {
                    city.provinceName = Data.getProvinceName(city.provinceId)
                    city.cityName = Data.getCityName(city.id)
                    selectedCities.add(city)
                }
            }
            refreshSelectedCities()
        }
    }


    /**
     * Assigns the drawer views, clears the scrim, and starts with the drawer locked closed until a
     * province opens it.
     */
    private fun initViews() {
        frmCity = findViewById<FrameLayout>(R.id.frm_city)
        drawerLayout = findViewById<CorrectMeasureDrawerLayout>(R.id.drawer_layout)
        drawerLayout.setScrimColor(0)
        cityListView = findViewById<ListView>(R.id.city_list)
        findViewById<View>(R.id.back).setThrottledClickListener { toggleDrawer() }
        lockDrawer()
        updateDrawerWidth()
    }

    private fun updateDrawerWidth() {
        val lp = frmCity.layoutParams
        // Drawer is two thirds of the screen width, rounded; on a 1080 px wide screen, 720.0 plus
        // 0.5 gives 720 px.
        lp.width = (resources.displayMetrics.widthPixels * 2.0f / 3 + 0.5).toInt()
    }

    private fun lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Unlocks after opening so the user can swipe the drawer shut.
     */
    private fun openCityDrawer() {
        drawerLayout.openDrawer(frmCity)
        unlockDrawer()
    }

    /**
     * Callers must also run refreshSelectedCities for the chip grid and slide bar to update.
     */
    private fun removeSelectedCity(item: CityInfo) {
        selectedCities.remove(item)
        cityListAdapter?.notifyDataSetChanged()
        provinceAdapter!!.notifyDataSetChanged()
    }

    /**
     * History is saved only for entries with a real province, so the nationwide choice is never
     * stored.
     */
    private fun finishWithCity(city: CityInfo) {
        if (showRecently && city.provinceId != 0) {
            saveRecentCity(city)
        }
        val intent = Intent()
        intent.putExtra(CITY_INFO_KEY, (city as Parcelable))
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * History is a JSON list in preferences under the same key initNearCities reads; the newest
     * pick moves to the front and only the first six are kept.
     */
    private fun saveRecentCity(info: CityInfo) {
        if (showRecently) {
            val sharedPrefName = "city_selector_his"
            val value = SpUtils.getString(this, sharedPrefName) ?: "[]"
            //当前缓存的城市信息
            val list = Gson().fromJson<ArrayList<CityInfo>>(value, object : TypeToken<ArrayList<CityInfo>>() {}.type)
            //去重
            if (list.contains(info)) list.remove(info)
            // Any equal entry was removed just above, so the city now appears once, at index 0.
            list.add(0, info)
            //只保留前六位
            val subList = arrayListOf<CityInfo>()
            for ((index, cityInfo) in list.withIndex()) {
                if (index < 6) subList.add(cityInfo)
            }
            SpUtils.putString(this, sharedPrefName, JsonUtil.listToJson(subList))
        }
    }

    /**
     * Province-wide entries have id 0, so the chip shows the province name instead of the city
     * name.
     */
    fun bindViewData(holder: HolderHelper, info: CityInfo) {
        if (info.id == 0) {
            holder.setText(R.id.tv_name, info.provinceName)
        } else {
            holder.setText(R.id.tv_name, info.cityName)
        }
        holder.itemView.onClick { removeSelectedCity(info); refreshSelectedCities() }
    }

    //我的附近
    private fun initNearCities() {
        // If the stored history is empty it returns early and leaves the recent-city label and
        // grid untouched.
        if (showRecently) {
            val sharedPrefName = "city_selector_his"
            val s = SpUtils.getString(this, sharedPrefName) ?: "[]"
            //当前缓存的城市信息
            val list: ArrayList<CityInfo> = Gson().fromJson(s, object : TypeToken<ArrayList<CityInfo>>() {}.type)
            if (list.isEmpty()) return
            findViewById<TextView>(R.id.near_lable).show()
            findViewById<RecyclerView>(R.id.rv_near_city).show()
            // Recent cities are laid out three per row; tapping one sends it at once, and in
            // multi-select mode it replaces the whole selection.
            findViewById<RecyclerView>(R.id.rv_near_city).layoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.rv_near_city).adapter = RPAdapter<CityInfo>(this).setDataList(list).setLayoutId(R.layout.item_near_city).setBindListener(object : PositionBinder<CityInfo> {
                override fun convert(holder: HolderHelper, item: CityInfo, position: Int) {
                    holder.setText(R.id.tv_city, if (item.id == 0) item.provinceName else item.cityName)
                    holder.itemView.onClick {
                        if (choseMore) {
                            selectedCities.clear()
                            selectedCities.add(item)
                            finishWithCityList()
                        } else {
                            finishWithCity(item)
                        }
                    }
                }
            })
        }
    }

    //点击定位
    fun locateCity() {
        // Asks DataLoader for the current city and handles the reply on a Handler; the success
        // branch ignores names Data cannot resolve, and both branches show a message.
        DataLoader.getInstance(this)
                .getLocationCity(this, object : Handler() {
                    override fun handleMessage(msg: Message?) {
                        when (msg?.what) {
                            16716340    -> { //定位成功
                                val city = msg!!.obj as String?
                                val info = Data.getCityInfo(city) ?: return
                                showError("定位到$city")
                                if (choseMore) {
                                    selectedCities.clear()
                                    selectedCities.add(info)
                                    finishWithCityList()
                                } else {
                                    finishWithCity(info)
                                }
                            }
                            -1044481      -> { //定位失败
                                showError("获取位置失败")
                            }
                        }
                    }
                })
    }

    /**
     * Maps slide bar letters to positions in the province ListView on press and drag, then sets
     * the initial letters.
     */
    private fun initSlideBar() {
        findViewById<SlideBar>(R.id.slide_bar).setOnTouchLetterChangeListenner(object: SlideBar.OnTouchLetterChangeListener {
            override fun onLetterTouched(event: MotionEvent?, s: String?) {
                if (event!!.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    if (SELECTED_LETTER == s) {
                        // Position 0 is the header view added in onCreate.
                        findViewById<ListView>(R.id.province_list).setSelection(0)
                        return
                    }
                    if (LOCATION_LETTER == s) {
                        // Scrolls to the header, offset by the location title's top so that title
                        // lines up with the top of the list.
                        findViewById<ListView>(R.id.province_list).smoothScrollToPositionFromTop(0, -findViewById<TextView>(R.id.tv_location_title).top)
                    } else {
                        // Adds one for the header view; an unknown letter gives section position
                        // 0, so the list jumps to the first section header.
                        findViewById<ListView>(R.id.province_list).setSelection(provinceAdapter!!.getSectionPosition(s!!) + 1)
                    }
                }
            }
        })
        findViewById<SlideBar>(R.id.slide_bar).setLetters(buildSectionLetters())
    }

    /**
     * Flattens provinces into a list of section headers and province rows, and records where each
     * section starts for the slide bar.
     */
    inner class CityAdapter(context_: Context, Provinces: List<ProvinceInfo>) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context_)
        private val items: ArrayList<AdapterItem> = ArrayList<AdapterItem>()
        private val sectionIndexes: HashMap<String, Int> = HashMap<String, Int>()
        private val sectionLetters: ArrayList<String> = ArrayList<String>()

        /**
         * A single province gets no header and no section letter.
         */
        init {
            if (Provinces.size == 1) {
                val list = Provinces[0]
                items.add(AdapterItem(list, VIEW_TYPE_ITEM))
            } else {
                run {
                    var lastSectionName = ""
                    for (list in Provinces) {
                        val sectionName = list.sld
                        if (sectionName != lastSectionName) {
                            this.sectionLetters.add(sectionName)
                            // A header is added whenever the letter differs from the one before,
                            // so a provinces list ordered by letter gives one header per letter;
                            // with sections A, A, B the indexes are A to 0 and B to 3.
                            sectionIndexes[sectionName] = this.items.size
                            this.items.add(AdapterItem(sectionName, VIEW_TYPE_HEADER))
                            lastSectionName = sectionName
                        }
                        this.items.add(AdapterItem(list, VIEW_TYPE_ITEM))
                    }
                }
            }
        }

        private inner class AdapterItem(internal var value: Any, internal var viewType: Int)

        fun getSectionPosition(sectionName: String): Int {
            return sectionIndexes[sectionName] ?: 0
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any? {
            return if (position >= 0 && position < count) items[position].value else null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * Out-of-range positions count as headers, so isEnabled turns them off.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position >= 0 && position < count) items[position].viewType else VIEW_TYPE_HEADER
        }

        override fun isEnabled(position: Int): Boolean {
            return getItemViewType(position) != VIEW_TYPE_HEADER
        }

        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        /**
         * Headers are 30 dp title rows and provinces are 42 dp white rows; recycled views reuse
         * the ViewHolder stored in their tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val viewType = getItemViewType(position)
            val view: View?
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                when (viewType) {
                    VIEW_TYPE_HEADER -> {
                        view = inflater.inflate(R.layout.listview_item_header, null)
                        holder.titleView = view!!
                                .findViewById(R.id.categorytitle) as TextView
                        holder.titleView!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this@CitySelectorActivity.dip(30f))
                        view.tag = holder
                    }
                    VIEW_TYPE_ITEM   -> {
                        view = inflater.inflate(R.layout.item_city_prove_layout, null)
                        view!!.setBackgroundColor(Color.WHITE)
                        view
                                .run { AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this@CitySelectorActivity.dip(42f)) }
                                .let { view.layoutParams = it }

                        holder.titleView = view.findViewById(R.id.tv_porn) as TextView
                        holder.countView = view.findViewById(R.id.tv_num) as TextView
                        view.tag = holder
                    }
                    else             -> {
                        view=null
                    }
                }
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            if (viewType == VIEW_TYPE_HEADER) {
                val value = getItem(position) as String?
                holder.titleView!!.text = value
            } else if (viewType == VIEW_TYPE_ITEM) {
                getItem(position)
                        .run { this as ProvinceInfo }
                        .let {
                            holder.titleView!!.text = it.provinceName
                            // In multi-select mode the count badge shows how many selected entries
                            // belong to this province, and it is hidden when there are none.
                            when {
                                choseMore -> selectedCities.filter { city -> city.provinceId == it.provinceId }
                                        .let { cityList ->
                                            when {
                                                cityList.isNotEmpty() -> {
                                                    holder.countView!!.visibility = View.VISIBLE
                                                    holder.countView!!.text = cityList.size.toString()
                                                }
                                                else                  -> holder.countView!!.visibility = View.GONE
                                            }
                                        }
                            }
                        }
            }

            return view
        }

        inner class ViewHolder {
            var titleView: TextView? = null
            var countView: TextView? = null
        }
    }
}
