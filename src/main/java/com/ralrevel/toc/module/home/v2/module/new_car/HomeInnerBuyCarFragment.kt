/*
 * Shows a home-page module that lists car series loaded from the home/buy_car endpoint in
 * rv_buy_car, plus a fl_more entry that opens NewCarListActivity. onFirstViewCreated installs the
 * adapter, layout manager and spacing. onFirstVisible then fetches the data, casts the list's
 * adapter to RBAdapter and hands it the items, so the view setup has to come first. Tapping a row
 * logs a Track event and opens the floor-price H5 page for that series through WebLinkHelper.
 * onRetry and refreshContent fetch again only while the list is still empty.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.content.Intent
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeBuyCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.WebLinkHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasAdapterItems
import com.ralrevel.toc.module.newCar.NewCarListActivity

import analytics.Track
import app.net.HttpClient

import app.network.ApiClient

import kotlinx.android.synthetic.main.fragment_home_inner_buy_car.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class HomeInnerBuyCarFragment : BaseFragment(), Refreshable, HomeV2ChildCallback {


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_inner_buy_car, container, false)
    }

    override fun onFirstViewCreated() {
        // Rows are bound from HomeBuyCar.BuyCarRank items; the adapter starts empty and only gets
        // items from setItems in onFirstVisible.
        rv_buy_car.adapter = RBAdapter<HomeBuyCar.BuyCarRank>(context)
                .setLayoutId(R.layout.item_home_v2_buy_car_rank)
                .setBindListener(object : ItemBinder<HomeBuyCar.BuyCarRank> {
                    override fun convert(helper: HolderHelper, item: HomeBuyCar.BuyCarRank) {
                        val iv = helper.getView<ImageView>(R.id.iv_car_pic)
                        // The same drawable is used as placeholder and error image, so a row with
                        // a missing or failing seriesImg still shows a picture.
                        iv.createLoader().placeholder(R.drawable.home_normal_tiaoche)
                                .error(R.drawable.home_normal_tiaoche)
                                .load(item.seriesImg)
                        helper.setText(R.id.tv_series, item.seriesName)
                        // Only the price and its unit suffix get the colour span; the label in
                        // front keeps the normal text colour.
                        helper.setText(R.id.tv_price, StyledTextBuilder().appendText("底售价: ")
                                .appendSpan(item.price + "万",
                                        ForegroundColorSpan(0xffff6600.toInt())))
                        helper.setText(R.id.tv_reduce_price, "降 ${item.reducePrice}万")
                        helper.getItemView().setOnClickListener {
                            Track().addParam("来源", "首页购车模块")
                                    .logEvent("进入新车车系详情页")
                            // One Intent is filled in two apply blocks: the first adds the tab
                            // extra, the second adds the series extras and then passes the Intent
                            // to WebLinkHelper.
                            Intent().apply {
                                putExtra("h5_tab", "floorPriceCar")
                            }.apply {
                                putExtra("series", item.seriesId)
                                putExtra("series_name", item.seriesName)
                                putExtra("last_class_name", "HomeFragment")
                                WebLinkHelper.openFloorPriceH5(activity, this)
                            }
                        }
                    }
                })
        rv_buy_car.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)
        // The guard stops spacing decorations from piling up if this runs again on the same
        // RecyclerView; 8dp is converted with the activity, else the context, else the application
        // instance.
        if (rv_buy_car.itemDecorationCount == 0) {
            rv_buy_car.addItemDecoration(ItemColorDecoration((activity
                    ?: context ?: Car300Application.getInstance()).dip(8)))
        }
        fl_more.setOnClickListener {
            Track().addParam("来源", "首页购车模块查看更多")
                    .logEvent("进入底价新车列表")
            startActivity<NewCarListActivity>()
        }
    }

    /**
     * Home info is not used here, because this module loads its own data from home/buy_car.
     */
    override fun showHomeInfo(homeInfo: HomeV2Info) {

    }

    override fun onFirstVisible() {
        val map = ApiClient.defaultParams()
        HttpClient.fromFragment(this).params(map).path("home/buy_car").request(object : HttpClient.HttpCallback<JsonObjectInfo<HomeBuyCar?>?>() {
            override fun onSuccess(ro: JsonObjectInfo<HomeBuyCar?>?) {
                // A failed or unsuccessful response leaves the current list unchanged.
                if (!HttpClient.isSuccess(ro)) {
                    return
                }
                val data = ro!!.data
                val randList = data?.randList
                // A null or empty randList is skipped, so items already shown are never cleared;
                // the as? cast skips binding if the adapter is not an RBAdapter.
                if (!randList.isNullOrEmpty()) {
                    (rv_buy_car.adapter as? RBAdapter<HomeBuyCar.BuyCarRank>)?.setItems(randList)
                }
            }
        })
    }

    override fun onRefresh() {

    }

    override fun onRetry() {
        // Data is loaded again only while the list has no items; once rows are shown, retries and
        // refreshes do nothing.
        if (rv_buy_car.hasAdapterItems()) {
            return
        }
        onFirstVisible()
    }

    override fun refreshContent() {
        if (rv_buy_car.hasAdapterItems()) {
            return
        }
        onFirstVisible()
    }

    override fun showCity(cityInfo: CityInfo) {
    }

}
