/*
 * Shows a used-car price estimate for a car recognized from a photo, for a chosen city. onCreate
 * reads the identified car from the intent and picks a city: the saved one, or the default when it
 * is empty or has no id. It stores the province and city ids in assessInfo, wires the buttons and
 * the model list, then calls requestAssessData, whose response goes to renderAssessInfo. Tab
 * selection swaps the model list from modelListByYear, and a city picked in GetAllCityActivity
 * returns through onActivityResult and repeats the request. assessInfo is mutable state shared by
 * the request, the list clicks and the buy and sell buttons.
 */
package com.ralrevel.toc.module.assess.photograph

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.BaseActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.activity.SellCarActivity
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.component.ItemColorDecoration
import com.privetor.component.ScrollChangedScrollView
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.SubscribeInfo
import com.privetor.data.assess.photograph.PhotoAssessInfo
import com.privetor.data.search.CarIdentifyBean
import com.privetor.util.EventTracker
import com.privetor.util.Analytics
import com.ralrevel.toc.helper.WebLinkHelper
import com.ralrevel.toc.module.car.CarListActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_photo_assess_result.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.PrefUtil
import app.extensions.cast

import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.invisible

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.show

import com.ralrevel.basic_utils.parseInt


class PhotoAssessResultActivity : BaseActivity(), ScrollChangedScrollView.OnScrollChangedListener,
    TabLayout.OnTabSelectedListener {
    /**
     * Read in onCreate from the "caiIdentify" extra; when null, brand, series and title stay unset
     * and the 4S panel gets no click handler.
     */
    private var carIdentify: CarIdentifyBean? = null
    /**
     * Shown in tv_city and passed to the floor-price page and to SellCarInfo.
     */
    private var cityName: String? = null
    /**
     * Matches the city picker's result in onActivityResult.
     */
    private val cityRequestCode = 1
    private val defaultCity = "南京"
    /**
     * Later screens receive this same object, so they see the latest city and the last clicked
     * model.
     */
    private val assessInfo = BaseAssessInfo()
    /**
     * Replaced on every render and keyed by model year string; onTabSelected reads it.
     */
    private var modelListByYear = mapOf<String, List<PhotoAssessInfo.ModelInfo>>()
    /**
     * Holds years in tab order, so a tab position indexes this list.
     */
    private var modelYears = listOf<String>()

    @SuppressLint("SetTextI18n")
    private fun renderAssessInfo(info: PhotoAssessInfo) {
        val priceInfo = info.price_info
        tv_price.text = priceInfo.default_dealer_price_range.dealer_price_range
        tv_new_price.text = "新车指导价：" + priceInfo.new_car_price_range

        val priceList = priceInfo.dealer_price_list ?: arrayListOf()
        // Removes the earlier listener before max and progress change, so these programmatic
        // changes don't rewrite tv_price from the previous response's list.
        seek_bar.setOnSeekBarChangeListener(null)
        // One slider step per price entry; for example, four entries give max 3 and positions 0 to
        // 3.
        seek_bar.max = priceList.size - 1
        seek_bar.progress = 0
        // Holds the last index, used below to skip the trailing spacer.
        val maxMileAge = seek_bar.max
        priceList.sort()
        // Drops the year labels from an earlier render.
        ll_indicator.removeAllViewsInLayout()
        priceList.forEachIndexed { index, mile ->
            if (mile.mile_age == priceInfo.default_dealer_price_range.mile_age) {
                seek_bar.progress = index
            }
            TextView(this).run {
                setTextColor(getColorCompat(R.color.gray_666666))
                text = mile.mile_age + "年"
                textSize = 14f
                ll_indicator.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                // Weighted spacers go only between labels and spread them evenly; three entries
                // give label, space, label, space, label.
                if (index != maxMileAge) {
                    val space = Space(this@PhotoAssessResultActivity)
                    ll_indicator.addView(space, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1f })
                }
            }
        }
        // When dealer_price_list is non-null, priceList is that same list, so the sorted order
        // here lines up with the labels.
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores positions past the end of the list.
                if (progress >= priceInfo.dealer_price_list.size) return
                tv_price.text = priceInfo.dealer_price_list[progress].dealer_price_range
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        // The panel appears only when the response's 4S info has show equal to 1.
        val fourSInfo = info.`get$4s_info`()
        if (fourSInfo != null && fourSInfo.show == 1) {
            fl_look_price.show()
            tv_local_price.text = "本地4S店最高可优惠" + fourSInfo.max_price_off
            // The click needs the car's brand and series ids, so no handler is set without
            // carIdentify.
            if (carIdentify != null) {
                fl_look_price.onClick {
                    EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "拍照查车价报告页")
                    val intent = Intent()
                    intent.putExtra("cityName", cityName)
                    intent.putExtra("series", carIdentify!!.series_id)
                    intent.putExtra("brand", carIdentify!!.brand_id)
                    intent.putExtra("brandName", carIdentify!!.brand_name)
                    intent.putExtra("series_name", carIdentify!!.series_name)
                    WebLinkHelper.openFloorPriceH5(this@PhotoAssessResultActivity, intent)
                }
            }
        } else {
            // Clears any handler from an earlier render before hiding the panel.
            fl_look_price.setOnClickListener(null)
            fl_look_price.hide()
        }


        // A null map or list becomes empty, so onTabSelected's guards apply.
        modelListByYear = info.model_list ?: mapOf()
        modelYears = info.model_years ?: listOf()
        val modelYearSize = modelYears.size
        // With no single model_year and at least one year, each year gets a tab, and adding the
        // first one as selected fills the list through onTabSelected.
        if (info.model_year.isEmptyText() && info.model_years != null && modelYearSize > 0) {
            //更多车型
            tab_layout.removeAllTabs()
            tab_layout.show()
            tab_layout.addOnTabSelectedListener(this@PhotoAssessResultActivity)
            info.model_years.forEachIndexed { index, s ->
                val tab = tab_layout.newTab()
                tab.text = "${s}款"
                tab_layout.addTab(tab, index == 0)
            }
            // A single year still gets its tab selected and its list shown, but the tab bar is
            // hidden.
            if (modelYearSize == 1) {
                tab_layout.hide()
            }
        } else {
            //一款车型
            tab_layout.hide()
            // With one model year, shows that year's models; if the map has no entry for it, the
            // method returns and leaves the list unchanged.
            recycler_view.adapter?.cast<RBAdapter<PhotoAssessInfo.ModelInfo>>()?.setItems(
                modelListByYear.get(info.model_year) ?: return)
        }
    }

    /**
     * Hides the price and the list and shows loading until the response arrives; success restores
     * them and clears the grey background.
     */
    private fun requestAssessData() {
        ll_price.invisible()
        net_hint.showLoading()
        ll_list.hide()
        scroll_view.setBackgroundColor(getColorCompat(R.color.gray_f5f5f5))
        // Brand and series come from the identified car, province and city from the current
        // assessInfo, and model_year is empty when there is no car.
        HttpClient.fromContext(this)
            .setUrl("car/car_identify_eval")
            .addParam("brand_id", assessInfo.brand)
            .addParam("series_id", assessInfo.series)
            .addParam("prov_id", assessInfo.prov)
            .addParam("city_id", assessInfo.city)
            .addParam("model_year", carIdentify?.model_year ?: "")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<PhotoAssessInfo>?>() {
                override fun onSuccess(t: JsonObjectInfo<PhotoAssessInfo>?) {
                    // An unsuccessful response shows the same error view as a failed request, and
                    // its reload button calls this method again.
                    if (!HttpClient.isSuccess(t)) {
                        net_hint.showBadNetwork()
                        return
                    }
                    net_hint.invisible()
                    ll_price.show()
                    ll_list.show()
                    ViewCompat.setBackground(scroll_view, null)
                    renderAssessInfo(t!!.data)
                }

                override fun onFailed(msg: String?) {
                    net_hint.showBadNetwork()
                }
            })
    }

    /**
     * Only an OK result with data from the city picker is handled; other results leave the city
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == cityRequestCode) {
            val city = data.getStringExtra("cityName")
            if (city.isNotEmptyText()) {
                this.cityName = city
                tv_city.text = city
                // Sets prov from main and city from attach, so the new request uses the picked
                // city.
                val ids = Data.getCityAndProvId(city)
                assessInfo.prov = ids.main
                assessInfo.city = ids.attach
                requestAssessData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_assess_result)
        // Copies brand and series into assessInfo for the request and the next screens.
        carIdentify = intent.getSerializableExtra("caiIdentify") as CarIdentifyBean?
        carIdentify?.let {
            assessInfo.brand = it.brand_id
            assessInfo.series = it.series_id
            assessInfo.brandName = it.brand_name
            assessInfo.seriesName = it.series_name
            // A year such as "2018" gives the title "2018款" plus the series name; with an empty
            // year, only the series name is shown.
            val modelYear = if (carIdentify!!.model_year.isNotEmptyText()) carIdentify!!.model_year + "款" else ""
            tv_model_title.text = modelYear + carIdentify!!.series_name
        }
        cityName = PrefUtil.getString(this, "HomeLeftTopCityName")
        if (cityName.isEmptyText()) {
            cityName = defaultCity
        }
        // An id of 0 or less means the name is unknown, so the default city is looked up instead.
        var cityId = Data.getCityID(cityName)
        if (cityId <= 0) {
            cityName = defaultCity
            cityId = Data.getCityID(cityName)
            assessInfo.city = cityId.toString()
        } else {
            assessInfo.city = cityId.toString()
        }
        // Derives the province from the city id that was finally chosen.
        val pid = Data.getCityProvinceID(cityId)
        assessInfo.prov = pid.toString()
        tv_city.text = cityName
        tv_city.onClick {
            startActivityForResult<GetAllCityActivity>(cityRequestCode, "getAll" to false)
        }

        iv_back.onClick { finish() }
        // The list never scrolls itself; scroll_view scrolls the whole page, and its scroll drives
        // the header fade.
        recycler_view.layoutManager = object : LinearLayoutManager(this@PhotoAssessResultActivity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycler_view.addItemDecoration(ItemColorDecoration(dip(0.5f), getColorCompat(R.color.line)))
        recycler_view.adapter = RBAdapter<PhotoAssessInfo.ModelInfo>(this@PhotoAssessResultActivity).setLayoutId(
            R.layout.item_photo_assess_car_model).setBindListener(object : ItemBinder<PhotoAssessInfo.ModelInfo> {
                override fun convert(holder: HolderHelper, info: PhotoAssessInfo.ModelInfo) {
                    holder.setText(com.caltevio.activity.R.id.tv_model_name, info.model_name)
                    holder.setText(R.id.tv_model_price, "新车指导价：" + info.new_car_price)
                    // Copies the tapped model's fields into the shared assessInfo, then passes
                    // that object to NewAssessResultActivity.
                    holder.itemView.onClick {
                        assessInfo.modelName = info.model_name
                        assessInfo.model = info.model_id
                        assessInfo.mile = info.mile_age
                        assessInfo.regDate = info.reg_date
                        assessInfo.maxRegYear = info.max_reg_year
                        assessInfo.minRegYear = info.min_reg_year
                        startActivity<NewAssessResultActivity>("assessInfo" to assessInfo, "from" to "photoAssess")
                    }
                }
            })
        scroll_view.setScrollViewListener(this)

        tv_buy_car.onClick {
            // The car list is filtered by the brand, series, city and province currently held in
            // assessInfo.
            val info = SubscribeInfo()
            info.brandId = assessInfo.brand;
            info.brandName = assessInfo.brandName;
            info.seriesId = assessInfo.series;
            info.seriesName = assessInfo.seriesName;

            info.cityId = assessInfo.city;
            info.provId = assessInfo.prov;
            EventTracker.trackSimpleEvent("进入车源列表二级页面", "来源", "拍照查车价")
            Analytics.getInstance().track("拍照查车价报告页")
            startActivity<CarListActivity>("subscribeInfo" to info, "flag" to "photoAssess")
        }
        tv_sell_car.onClick {
            EventTracker.trackSimpleEvent("进入卖车页", "进入来源", "拍照查车价报告页")
            val info = SellCarInfo()
            info.cityName = cityName
            // SellCarInfo takes numeric ids, so the string ids are parsed.
            info.cityId = assessInfo.city.parseInt()
            info.provId = assessInfo.prov.parseInt()
            info.brandName = assessInfo.brandName
            info.brandId = assessInfo.brand.parseInt()
            info.seriesName = assessInfo.seriesName
            info.seriesId = assessInfo.series.parseInt()
            startActivity<SellCarActivity>("from" to "PhotoAssessResultActivity", "sellCarInfo" to info)
        }

        // Swaps in the error layout; its reload click repeats the request.
        net_hint.setBadNetView(R.layout.layout_photo_net_error)
        net_hint.setBadReloadClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestAssessData()
            }
        })
        // Runs last, after every view the callbacks touch is set up.
        requestAssessData()
    }

    /**
     * Shows the selected year's models; it returns early on a null tab, an empty map or a position
     * past the year list.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        if (modelListByYear.isEmpty()) return
        if (tab.position >= modelYears.size) return
        val modelYear = modelYears[tab.position]
        val list = modelListByYear[modelYear]
        // A year missing from the map gives a null list here.
        recycler_view.adapter?.cast<RBAdapter<PhotoAssessInfo.ModelInfo>>()?.setItems(list)
    }

    /**
     * Fades the header to white as the page scrolls; height is the price block's top margin minus
     * the header height.
     */
    override fun onScrolled(scrollView: ScrollChangedScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
        val height = fl_price.layoutParams.cast<ViewGroup.MarginLayoutParams>().topMargin - fl_header.height
        // Alpha grows with y; for example, with height 300 and y 150 it is 0.55 + 127.5, which
        // truncates to 128, and at y 300 it reaches 255.
        var alpha = (0.15f + 0.4f + y.toFloat() / height * 255).toInt()
        if (alpha > 255) alpha = 255
        // At 170 or more the background is light enough for dark text and icons; below that they
        // stay white.
        if (alpha >= 170) {
            tv_title.setTextColor(getColorCompat(R.color.gray_333333))
            iv_back.setImageResource(R.drawable.arrow)
            tv_city.setTextColor(getColorCompat(R.color.gray_333333))
            val dr = ContextCompat.getDrawable(this, R.drawable.nav_location_black)
            tv_city.setLeftDrawable(dr)
        } else {
            tv_title.setTextColor(Color.WHITE)
            iv_back.setImageResource(R.drawable.arrow_white)
            tv_city.setTextColor(Color.WHITE)
            val dr = ContextCompat.getDrawable(this, R.drawable.nav_location_white)
            tv_city.setLeftDrawable(dr)
        }
        // Keeps RGB white and changes only the alpha.
        fl_header.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
    }

    /**
     * Reselecting a tab changes nothing because its list is already shown.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * No cleanup is needed, since the next selection replaces the list.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
