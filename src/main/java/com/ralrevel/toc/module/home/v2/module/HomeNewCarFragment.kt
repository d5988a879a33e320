/*
 * Renders the new-car section of the home page: a title with a model-count subtitle, a five-column
 * brand grid, a four-column quick-filter grid, and two tabs whose content is a child fragment
 * hosted in fl_content. onFirstViewCreated must run first, because it installs the adapters,
 * layout managers and tab switcher that showHomeInfo later casts and drives. showHomeInfo replaces
 * the built-in defaults with server data, restores the tab index saved in preferences and forwards
 * the data to child callbacks, as onRefresh does for refreshes. Taps open the new-car price page
 * or the filtered result page, and each logs a tracking event.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import analytics.Track
import app.extensions.NumberUtils

import app.extensions.PrefUtil
import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.loadImage

import app.extensions.show

import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.fragment.BaseFragment
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.Option
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.onTabSelectedListener
import com.ralrevel.toc.data.home_v2.BuyNewCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.TabFragmentSwitcher
import com.ralrevel.toc.module.home.v2.getHomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.module.new_car.HomeInnerBuyCarFragment
import com.ralrevel.toc.module.home.v2.module.new_car.HomePickCarFragment
import com.ralrevel.toc.module.home.v2.refreshTabFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_home_new_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource
import org.json.JSONObject

class HomeNewCarFragment : BaseFragment(), HomeV2ChildCallback {

    /**
     * Built-in brand buttons shown before server data arrives; each pair is a display title and
     * the id passed to NumberUtils.brandIconUrl for the icon.
     */
    private val brandFilters = arrayOf(
        "奔驰" to "9",
        "宝马" to "7",
        "奥迪" to "1",
        "丰田" to "36",
        "大众" to "25"
    )
    /**
     * Built-in quick filters; the binder below renders the last entry, 查看更多, as a link to the
     * new-car page rather than as a filter.
     */
    private val otherFilters = arrayOf(
        "5-10万",
        "10-15万",
        "15-20万",
        "20-30万",
        "紧凑型车",
        "SUV",
        "国六",
        "查看更多"
    )
    /**
     * Stays null until onFirstViewCreated, so switchTab changes no child fragment before then.
     */
    private var pagerAdapter: TabPagerAdapter? = null

    override fun onRetry() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_new_car, container, false)
    }

    /**
     * Title and subtitle always get a value through fallbacks, while the brand, filter and tab
     * blocks are skipped when their field is null or empty, keeping what onFirstViewCreated set.
     */
    override fun showHomeInfo(homeInfo: HomeV2Info) {
        val newCarModule = homeInfo.buyNewCar
        tv_title.text = newCarModule?.title ?: "买新车"
        tv_sub_title.show()
        // With subTitle and modelCount both null, this shows the default text followed by a count
        // of 0; the subtitle hidden in onFirstViewCreated becomes visible here.
        tv_sub_title.text = "${newCarModule?.subTitle ?: "全网特价买新车"}，${newCarModule?.modelCount ?: 0}个在售车型"
        tv_sub_title.setOnClickListener {
            Track().addParam("来源", "首页新车数量icon").logEvent("进入新车报价页面")
            goToCarFragment(context)
        }
        // The cast relies on the adapter built in onFirstViewCreated; an empty server list keeps
        // the built-in brand buttons.
        newCarModule?.brandButtons?.takeIf { it.isNotEmpty() }?.let {
            (rv_brand_filter.adapter as RBAdapter<HomeBuyCar.HomeFilterButton>).setItems(it)
        }
        // Server filters replace the built-in ones, and a 查看更多 entry is appended so the grid ends
        // with the link cell; for example, three server filters yield four cells.
        newCarModule?.filterButtons?.takeIf { it.isNotEmpty() }?.let {
            (rv_other_filter.adapter as RBAdapter<HomeBuyCar.HomeFilterButton>).setItems(it.toMutableList().apply { add(HomeBuyCar.HomeFilterButton("查看更多")) })
        }
        newCarModule?.pickCars?.let {
            tab_layout.getTabAt(0).setTabTexts(it)
        }
        newCarModule?.buyCars?.let {
            tab_layout.getTabAt(1).setTabTexts(it)
        }
        // Selecting a tab swaps the child fragment and saves the index under home_buy_car_tab,
        // which the next showHomeInfo reads back; reselecting the current tab refreshes its
        // fragment instead.
        tab_layout.apply {
            onTabSelectedListener {
                assignSelectedCallback { tab ->
                    val index = tab?.position ?: 0
                    switchTab(index)
                    PrefUtil.putInt(this@HomeNewCarFragment.context!!, "home_buy_car_tab", index)
                    if (index == 0) {
                        Track().addParam("标签名称", "挑车").logEvent("首页挑车或购车tab切换")
                    } else {
                        Track().addParam("标签名称", "购车").logEvent("首页挑车或购车tab切换")
                    }
                }
                assignReselectedCallback { tab ->
                    val index = tab?.position ?: 0
                    refreshTabFragment(pagerAdapter, index)
                }
            }
        }
        // A saved value outside 0..1 falls back to tab 0.
        val defaultIndex = 0
        val selectedTabIndexPrefer = PrefUtil.getInt(context!!, "home_buy_car_tab")
        switchTab(if (selectedTabIndexPrefer in 0..1) selectedTabIndexPrefer else defaultIndex)
        // Forwarded after the tab is chosen, so child fragments receive the same data as this
        // section.
        for (callback in getHomeV2ChildCallback()) {
            callback.showHomeInfo(homeInfo)
        }
    }

    /**
     * There is no data of its own to reload here; the refresh only propagates to child callbacks.
     */
    override fun onRefresh() {
        for (callback in getHomeV2ChildCallback()) {
            callback.onRefresh()
        }
    }

    override fun showCity(cityInfo: CityInfo) {
    }

    /**
     * Builds the default UI once; showHomeInfo later fills these same adapters, and the tab
     * switcher starts on tab 0 until the saved preference is applied.
     */
    override fun onFirstViewCreated() {
        tv_sub_title.hide()
        val brandItems = brandFilters.map {
            HomeBuyCar.HomeFilterButton(it.first).apply {
                icon = NumberUtils.brandIconUrl(it.second)
            }
        }
        rv_brand_filter.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 5)
        rv_brand_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
                .setDataList(brandItems)
                .setLayoutId(R.layout.item_home_v2_brand)
                .setBindListener(object : ItemBinder<HomeBuyCar.HomeFilterButton> {
                    override fun convert(holder: HolderHelper, item: HomeBuyCar.HomeFilterButton) {
                        holder.setText(
                                R.id.tv_brand,
                                item.title
                        )
                        var imageUrl = item.icon
                        // brandId comes only from the first option of conditionInfo; when it is
                        // empty, the click below logs the event and opens nothing.
                        val brandItem = item.conditionInfo?.options?.get(0)
                        val brandId = brandItem?.brandId

                        // Fall back to the brand's own icon when the item has none
                        if (imageUrl.isEmptyText() && brandId.isNotEmptyText()) {
                            imageUrl = NumberUtils.brandIconUrl(brandId)
                        }
                        holder.getView<ImageView>(R.id.iv_brand).loadImage(imageUrl)
                        holder.itemView.setOnClickListener {
                            Track().addParam("来源", "首页新车区快捷条件").addParam("条件", item.title).logEvent("新车-快捷选车")
                            if (brandId.isEmptyText()) {
                                return@setOnClickListener
                            }
                            // The price page receives the brand id under the key brand, inside the
                            // NewCarSearchMap extra.
                            val newMap = HashMap<String, String>()
                            newMap["brand"] = brandId!!
                            startActivity<NewCarPriceActivity>("NewCarSearchMap" to newMap)
                        }
                    }

                })

        val otherFilterItems = otherFilters.map {
            HomeBuyCar.HomeFilterButton(it)
        }
        rv_other_filter.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 4)
        rv_other_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
                .setDataList(otherFilterItems)
                .setLayoutId(R.layout.item_home_v2_filter)
                .setBindListener(object : ItemBinder<HomeBuyCar.HomeFilterButton> {
                    override fun convert(holder: HolderHelper, item: HomeBuyCar.HomeFilterButton) {
                        val tv = holder.itemView as TextView
                        tv.text = item.title
                        // Matched by text, so the appended 查看更多 entry, or any server filter with
                        // that title, becomes the orange link to the new-car page.
                        if (tv.text == "查看更多") {
                            tv.textColorResource = R.color.yellow_ff6600
                            tv.setOnClickListener {
                                Track().addParam("来源", "首页新车查看更多").logEvent("进入新车报价页面")
                                goToCarFragment(context)
                            }
                        } else {
                            // The color is reset on every bind because a recycled view may
                            // previously have been the orange link cell.
                            tv.textColorResource = R.color.gray_333333
                            tv.setOnClickListener {
                                // When toCondition returns null, the tap does nothing: no event is
                                // logged and no page opens.
                                item.toCondition()?.let {
                                    Track().addParam("来源", "首页新车区快捷条件").addParam("条件", item.title).logEvent("新车-快捷选车")
                                    // The result page gets two conditions, the tapped filter and a
                                    // city condition whose value is JSON holding the loaded city
                                    // and province ids; with no city info, JSONObject drops both
                                    // null ids and the name is empty.
                                    val cityInfo = context?.let { CityInfoLoader.loadCityInfo(it) }
                                    val cityProvIds = JSONObject().apply {
                                        put("city_id", cityInfo?.id)
                                        put("prov_id", cityInfo?.provinceId)
                                    }.toString()
                                    val cityName = cityInfo?.cityName ?: ""
                                    var cities = Condition("cities", "city", arrayListOf(Option("cities", cityProvIds, cityName)), "地区")
                                    startActivity<SelectResultActivity>(
                                            "conditions" to arrayListOf(it, cities)
                                    )
                                }
                            }
                        }
                    }

                })
        // The guard stops the spacing decoration from being added a second time if this code runs
        // again on the same RecyclerView.
        if (rv_other_filter.itemDecorationCount <= 0)
            rv_other_filter.addItemDecoration(ItemColorDecoration((activity ?: context ?: Car300Application.getInstance()).dip(10)))

        // Default label for the first tab until showHomeInfo supplies server text.
        tab_layout.getTabAt(0).setTabTexts(BuyNewCar.CarTab("挑车", "看车主负面反馈"))

        pagerAdapter = TabPagerAdapter(childFragmentManager)
        switchTab(0)
    }

    /**
     * Writes into the tab's custom view only; a null tab, a missing custom view or a missing text
     * view leaves the tab unchanged.
     */
    private fun TabLayout.Tab?.setTabTexts(carTab: BuyNewCar.CarTab) {
        if (this != null && customView != null) {
            customView!!.findViewById<TextView>(R.id.tv_tab)?.text = carTab.title
            customView!!.findViewById<TextView>(R.id.tv_sub_tab)?.text = carTab.subTitle
        }
    }

    // Shows the child fragment of the given tab and selects that tab
    private fun switchTab(index: Int) {
        pagerAdapter?.selectTab(index)
        TabSelectHelper.selectTabPosition(tab_layout, index)
    }


    /**
     * Maps tab 1 to the buy-car fragment and every other position, including 0, to the pick-car
     * fragment, placing it in fl_content.
     */
    private class TabPagerAdapter(fm: FragmentManager) : TabFragmentSwitcher(fm) {

        override val containerId: Int get() = R.id.fl_content
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                1 -> {
                    HomeInnerBuyCarFragment()
                }
                else -> {
                    HomePickCarFragment()
                }
            }
        }
    }
}
