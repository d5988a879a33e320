/*
 * Shows a paged list of new-energy car series that the user narrows by sort order, price, level,
 * energy type, brand and range. Every filter writes into one shared map, filterParams, and the
 * whole map, display labels included, is sent as query parameters. After each change,
 * fetchSeriesList(true) rebuilds the row of active-filter chips from that map and reloads page
 * one. Brand, range and price start from intent extras. The energy-type filter is wired up only
 * after its options arrive from a separate request, which the list fetch starts.
 */
package com.ralrevel.toc.module.newEnergy

import analytics.Track
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.extensions.hide
import app.extensions.loadRadius
import app.extensions.setVisible
import app.extensions.show
import app.net.HttpClient
import app.network.ApiClient
import app.security.sign.SignUtil

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.NewEnergyPriceFilterPopup
import com.privetor.component.SingleSelectPopup
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.Constant
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.TwoInfo
import com.privetor.data.newEnergy.EnergyTypeInfo
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.ralrevel.toc.component.DebounceClickListener
import com.ralrevel.basic_utils.CryptoUtils.Md5Utils
import com.ralrevel.toc.helper.WebLinkHelper
import kotlinx.android.synthetic.main.activity_condition_select_car.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 条件选车 (绿牌选车)
 */
class ConditionSelectCarActivity : NoFragmentActivity() {

    /**筛选*/
    private val filterParams = HashMap<String, String>()

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a successful
     * response that contains a list.
     */
    private var page = 1
    /**
     * Stays null until energy types have loaded and setupEnergyFilter has run.
     */
    private var energySelector: SortPopupHelper? = null
    private var levelSelector: SortPopupHelper? = null
    private var priceSelector: NewEnergyPriceFilterPopup? = null
    /**
     * Starts true so that chip taps are ignored before the first response. It is cleared in both
     * callbacks of fetchSeriesList.
     */
    private var loading = true
    /**
     * Backs the chip ArrayAdapter by reference, so refreshTagList mutates it in place rather than
     * replacing it. Each entry's attach is the filterParams key that the chip clears.
     */
    private val selectedTags: MutableList<TwoInfo> = ArrayList()

    /**
     * Filled once by fetchEnergyTypes. While it is non-empty, no further energy-type requests are
     * made.
     */
    private val energyTypes = ArrayList<TwoInfo>() //能源类型

    /**
     * main is the label and attach is the value sent as series_level. "0" is the unrestricted
     * choice, and refreshTagList never shows it as a chip.
     */
    private val levelOptions  = listOf(
        TwoInfo("不限", "0"),
        TwoInfo("微型车", "1"),
        TwoInfo("小型车", "2"),
        TwoInfo("紧凑型车", "3"),
        TwoInfo("中型车", "4"),
        TwoInfo("中大型车", "5"),
        TwoInfo("豪华车", "6"),
        TwoInfo("SUV", "7"),
        TwoInfo("MPV", "8"),
        TwoInfo("跑车", "9"),
        TwoInfo("商用车", "10"),
        TwoInfo("面包车", "11")
    )

    /**
     * setupSortFilter sends "price" ascending and any other option descending.
     */
    private val sortOptions = listOf(
        TwoInfo("价格最低", "price"),
        TwoInfo("续航最高", "endurance"),
    )


    /**
     * The order matters: the extras and the setup calls must populate filterParams and install the
     * chip adapter before triggerRefresh. The first fetch reads the map and casts
     * lv_tag_list.adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condition_select_car)
        setTitleBar("条件选车", R.drawable.left_arrow, 0)
        icon1.onClick {
            finish()
        }
        // Missing extras become empty strings, which both refreshTagList and the server request
        // treat as "no filter".
        filterParams["endurance"] = intent.getStringExtra("selectedMile")?:""
        filterParams["brand_id"] = intent.getStringExtra("brand_id")?:""
        filterParams["brand_name"] = intent.getStringExtra("brand_name")?:""

        setupSortFilter()
        setupPriceFilter()
        setupLevelFilter()
        setupTagList()

        // Pull-to-refresh reloads page one, load-more requests the next page, and triggerRefresh
        // starts the first load.
        rl_list.apply {
            setAdapter(GenericListAdapter<NewEnergyListInfo.ListsInfo>(this@ConditionSelectCarActivity).setLayoutId(R.layout.item_new_energy_series_list)
                .setItemBinder(this@ConditionSelectCarActivity::bindListData))
                .setSwipeEnabled(true)
                .replaceNoDataLayout(ConditionSelectCarNoDataLayout(this@ConditionSelectCarActivity))
                .removeFooter()
                .setRefreshListener { fetchSeriesList(true) }
                .setLoadMoreListener { fetchSeriesList(false) }
                .triggerRefresh()
        }
    }

    /**
     * Fills one series row. A null or empty image URL shows a flat placeholder drawable instead of
     * loading an image.
     */
    private fun bindListData(
        holder: HolderHelper,
        info: NewEnergyListInfo.ListsInfo
    ) {
        holder.getView<TextView>(R.id.tv_name).text = info.seriesName
        holder.getView<TextView>(R.id.tv_price).text = info.priceRange
        holder.getView<TextView>(R.id.tv_mile).text = info.fuelAndEndurance
        val imgIcon = holder.getView<ImageView>(R.id.iv_icon)
        val img = info.image
        if (img.isNullOrEmpty()) {
            imgIcon.setImageResource(R.drawable.button_6dp_f5f5f5)
        } else {
            imgIcon.loadRadius(img, 6f)
        }
        // The debounced tap hands series and brand ids and names to WebLinkHelper as intent
        // extras, then logs the entry event with its source.
        holder.itemView.setOnClickListener(DebounceClickListener {
            val intent = Intent()
            intent.putExtra("series", info.seriesId)
            intent.putExtra("series_name", info.seriesName)
            intent.putExtra("brand", info.brandId)
            intent.putExtra("brandName", info.brandName)
            WebLinkHelper.openFloorPriceH5(this@ConditionSelectCarActivity, intent)
            Track().addParam("来源", "新能源-条件选车列表")
                .logEvent("进入本地新车底价车系页")
        })
    }


    /**
     * Rebuilds the chips in a fixed order: brand, price, level, energy, range. Each chip's text
     * comes from the matching label key; for example, endurance "400" gives the chip "400km". Only
     * the value key decides whether a chip appears, so a stale label never shows on its own.
     */
    private fun refreshTagList() {
        selectedTags.clear()

        if (!filterParams["brand_id"].isNullOrEmpty()) {
            selectedTags.add(TwoInfo(filterParams["brand_name"], "brand_id"))
        }
        if (!filterParams["price"].isNullOrEmpty()) {
            selectedTags.add(TwoInfo(filterParams["price_name"], "price"))
        }
        if (!filterParams["series_level"].isNullOrEmpty() && filterParams["series_level"] != "0") {
            selectedTags.add(TwoInfo(filterParams["level_name"], "series_level"))
        }
        if (!filterParams["fuel_type"].isNullOrEmpty()) {
            selectedTags.add(TwoInfo(filterParams["energy_name"], "fuel_type"))
        }
        if (!filterParams["endurance"].isNullOrEmpty()) {
            selectedTags.add(TwoInfo("${filterParams["endurance"]}km", "endurance"))
        }
        // The adapter cast depends on setupTagList having run first.
        lv_tag_list.setVisible(selectedTags.size > 0)
        (lv_tag_list.adapter as BaseAdapter).notifyDataSetChanged()
    }


    /**
     * Runs from fetchEnergyTypes once the options exist. It resets fuel_type so that no energy
     * filter is applied until the user picks one.
     */
    private fun setupEnergyFilter() {
        filterParams["fuel_type"] = ""
        tv_energy.tag = ""
        lin_energy.onClick {
            tv_energy.setTextColor(Color.parseColor("#ff6600"))
            energySelector?.showPopup(tv_energy, lin_energy)
            iv_energy.setImageResource(R.drawable.up_arrow)
        }

        energySelector = object : SortPopupHelper(this@ConditionSelectCarActivity, energyTypes) {
            // A non-null pick stores the type code and its label, then reloads. A null result only
            // restores the grey header text and down arrow.
            override fun onSortSelected(info: TwoInfo?) {
                info?.apply {
                    filterParams["fuel_type"] = info.attach
                    filterParams["energy_name"] = info.main
                    fetchSeriesList(true)

                } ?: run {
                    tv_energy.setTextColor(Color.parseColor("#666666"))
                    iv_energy.setImageResource(R.drawable.down_arrow_d)
                }
            }
        }
    }

    /**
     * Level starts at "0", the unrestricted option, which produces no chip.
     */
    private fun setupLevelFilter() {
        filterParams["series_level"] = "0"
        tv_level.tag = "不限"
        lin_level.onClick {
            tv_level.setTextColor(Color.parseColor("#ff6600"))
            levelSelector?.showPopup(tv_level, lin_level)
            iv_level.setImageResource(R.drawable.up_arrow)
        }

        // Works like the energy selector: a pick stores code and label and reloads, while null
        // restores the header style.
        levelSelector = object : SortPopupHelper(this@ConditionSelectCarActivity, levelOptions) {
            override fun onSortSelected(info: TwoInfo?) {
                info?.apply {
                    filterParams["series_level"] = info.attach
                    filterParams["level_name"] = info.main
                    fetchSeriesList(true)
                } ?: run {
                    tv_level.setTextColor(Color.parseColor("#666666"))
                    iv_level.setImageResource(R.drawable.down_arrow_d)
                }
            }
        }
    }


    /**
     * A selectedPrice extra containing "万" maps to the fixed "0-15" range. Any other non-empty
     * value is used as the range and labelled with "万" appended, so "15-25" becomes price "15-25"
     * and label "15-25万".
     */
    private fun setupPriceFilter() {
        filterParams["price"] = ""
        // 获取选中的价格区间
        intent.getStringExtra("selectedPrice")?.let {
            if (it.isNotEmpty()){
                if (it.contains("万")){
                    filterParams["price_name"] = "0-15万"
                    filterParams["price"] = "0-15"
                }else{
                    filterParams["price_name"] = "${it}万"
                    filterParams["price"] = it
                }

            }
        }

        val priceFilter = NewEnergyPriceFilterPopup(this, object : NewEnergyPriceFilterPopup.RangeSelectedListener {
            // An empty option or "0" clears the price filter. A range such as "10-20" is labelled
            // "10-20万", and a single bound such as "50" is labelled "50万以上". When the filter is
            // cleared, the old price_name stays in the map, but no chip is shown because price is
            // empty.
            override fun onRangeSelected(option: String?) {
                var selected = option?:""
                if (AppUtils.isNotEmpty(selected) && selected != "0") {
                    if (selected.contains("-")) {
                        filterParams["price_name"] = "${selected}万"
                    } else {
                        filterParams["price_name"] = "${selected}万以上"
                    }
                }else{
                    selected = ""
                }
                filterParams["price"] = selected
                fetchSeriesList(true)
            }
        }).also { priceSelector = it }
        // Presets the popup to the range from the intent. The popup itself then acts as the click
        // listener for lin_price.
        priceSelector!!.setSelectedRange(filterParams["price"])
        lin_price.setOnClickListener(priceSelector!!)
    }

    /**
     * The default sort is lowest price first, matching the first entry of sortOptions.
     */
    private fun setupSortFilter() {
        filterParams["order_by"] = "price"
        filterParams["order"] = "asc"

        val sortPopup = object : SingleSelectPopup(this, sortOptions) {
            // A null selection only flips the arrow back down and leaves the current order
            // unchanged.
            override fun onItemSelected(info: TwoInfo?) {
                info?.apply {
                    filterParams["order_by"] = info.attach
                    filterParams["order"] = if (info.attach == "price") "asc" else "desc"
                    fetchSeriesList(true)
                }?: run {
                    iv_sort.setImageResource(R.drawable.down_arrow)
                }
            }
        }

        lin_sort.onClick {
            sortPopup.showPopup(tv_sort)
            iv_sort.setImageResource(R.drawable.up_arrow)
        }
    }


    /**
     * Tapping a chip blanks the filterParams entry named by its attach, resets the matching header
     * tag or price popup, and reloads page one. The *_name labels are left in place, because chips
     * depend only on the value keys.
     */
    private fun setupTagList() {
        lv_tag_list.adapter =
            ArrayAdapter(this, R.layout.select_item, R.id.tv_select, selectedTags)
        lv_tag_list.setOnItemClickListener { _, _, location, _ ->
            if (loading) return@setOnItemClickListener
            val info = selectedTags[location]
            filterParams[info.attach] = ""

            if ("price" == info.attach) {
                priceSelector!!.setSelectedRange("")
            }

            when(info.attach) {
                "series_level" -> {
                    tv_level.tag = "不限"
                }
                "fuel_type" -> {
                    tv_energy.tag = ""
                }
                "price" -> {
                    priceSelector!!.setSelectedRange("")
                }
            }
            fetchSeriesList(true)
        }
    }


    /**
     * @param refresh true 表示整体刷新，
     */
    private fun fetchSeriesList(refresh: Boolean) {
        // Requests energy types while none are loaded, then rebuilds the chips from the current
        // filters before the list request goes out.
        fetchEnergyTypes()
        refreshTagList()
        val refreshLayout = find<RefreshLayout>(R.id.rl_list)
        if (refresh) {
            page = 1
            // The network hint is dismissed on refresh unless the no-data layout is currently
            // shown.
            if (!refreshLayout.isNoDataShown()) {
                refreshLayout.dismissNetHint()
            }
        }
        loading = true
        // The signature is computed only from these three fixed entries: their map is turned to
        // JSON, hashed with MD5 and then passed to SignUtil.sign. Filters and page are not part of
        // it.
        val tempMap = HashMap<String, String>().apply {
            put("app_type", Constant.APP_TYPE)
            put("api_request_key", "YOUR_API_REQUEST_KEY")
            put("prd_version", "352")
        }
        // Sends the default parameters, all of filterParams, the page, the key and the signature
        // as a GET to green_car/series_list.
        HttpClient.fromContext(this)
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT_CONFIG))
            .addParams(filterParams)
            .addParam("page", page.toString())
            .addParam("api_request_key", "YOUR_API_REQUEST_KEY")
            .addParam("sign", SignUtil.sign(this, Md5Utils.stringMd5(JsonUtil.mapToJson(tempMap))))
            .setUrl("green_car/series_list")
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<NewEnergyListInfo>>() {
                // If the response is not a success, the error layout appears and the chips hide
                // only on refresh; the server message, or a fallback text, is always shown. A null
                // list leaves the screen as it is, apart from clearing loading.
                override fun onSuccess(info: JsonObjectInfo<NewEnergyListInfo>?) {
                    loading = false
                    if (!HttpClient.isSuccess(info)) {
                        if (refresh) {
                            refreshLayout.showLoadError()
                            lv_tag_list.hide()
                        }
                        showError(info?.msg?:"网络开小差了，请检查网络！")
                        return
                    }
                    // A refresh replaces the rows and scrolls to the top, while load-more hands
                    // the new rows to setList. Either way the page counter advances.
                    info!!.data.lists?.apply {
                        selector.show()
                        lv_tag_list.setVisible(selectedTags.size > 0)
                        page += 1
                        if (refresh) {
                            refreshLayout.onLoadSuccess(this)
                            // 滚动到顶端
                            refreshLayout.listView.setSelection(0)
                        } else {
                            refreshLayout.setList(this)
                        }
                    }
                }

                // A transport failure shows the error layout and hides the chips even during
                // load-more.
                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    loading = false
                    refreshLayout.showLoadError()
                    lv_tag_list.hide()
                }

            })
    }

    /**
     * Fetches energy types at most once successfully, turning each item into TwoInfo(text, type as
     * string). An empty or failed response leaves energyTypes empty and the energy header unwired,
     * so the next list fetch tries again.
     */
    private fun fetchEnergyTypes() {
        if (energyTypes.size > 0) {
            return
        }
        HttpClient.fromContext(this)
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT_CONFIG))
            .setUrl("green_car/energy_types")
            .get(object : HttpClient.HttpCallback<JsonArrayInfo<EnergyTypeInfo>?>() {
                override fun onSuccess(info: JsonArrayInfo<EnergyTypeInfo>?) {
                    if (!HttpClient.isSuccess(info)) {
                        onFailed(info?.msg)
                        return
                    }

                    val list = info!!.data
                    if (list.isNullOrEmpty()) {
                        return
                    }
                    for (info in list) {
                        energyTypes.add(TwoInfo(info.text, info.type.toString()))
                    }
                    setupEnergyFilter()
                }

                // Failure also clears fuel_type, so no stale energy code is sent with later list
                // requests.
                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    filterParams["fuel_type"] = ""
                }
            })
    }
}
