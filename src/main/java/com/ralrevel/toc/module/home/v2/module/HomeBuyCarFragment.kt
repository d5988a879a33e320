/*
 * Shows the home page's used-car buying block: a title and subtitle, a grid of filter chips that
 * open a filtered car list, and one shared slot that holds either promoted dealers or a
 * three-column grid of recommended cars. onFirstViewCreated sets up the filter grid with built-in
 * labels and hides the subtitle and both slot views. Each showHomeInfo call then fills the texts,
 * swaps in the server's filter buttons and picks which slot view to show. Taps are logged with
 * Track and routed through Router or CarListNavHelper.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.Track
import app.extensions.hide
import app.extensions.show
import app.route.Router
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.binder.PositionBinder
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.home.ShopRecommendView
import com.ralrevel.toc.data.home_v2.BuyCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.helper.createLoader
import com.privetor.activity.CarDetailActivity
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import kotlinx.android.synthetic.main.fragment_home_buy_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class HomeBuyCarFragment : BaseFragment(), HomeV2ChildCallback {
    /**
     * Built-in chip labels shown until server buttons arrive; the last one, "查看更多", gets special
     * colour and tracking in the binder.
     */
    private val filterLabels = arrayOf(
        "3万以下", "3-5万", "5-10万", "10-15万",
        "紧凑型车", "SUV", "奥迪", "大众",
        "二手车之家", "瓜子二手车", "人人车",
        "查看更多"
    )

    /**
     * 跳转
     */
    private fun openPage(url: String) {
        // An empty path is ignored, so a dealer entry without a link does nothing on tap.
        if (url.isEmpty()) return
        context?.let {
            Router.navigator
                .from(it)
                .open(url)
        }
    }

    private fun showCarList(list: List<BuyCar.CarInfo>?) {
        // The grid has three columns, so fewer than three cars would leave a row partly empty; the
        // whole group is hidden in that case.
        if (list == null || list.size < 3) {
            group_car.hide()
            return
        }
        group_car.show()
        rv_car.adapter = RPAdapter<BuyCar.CarInfo>(context)
            .setDataList(list)
            .setLayoutId(R.layout.item_home_v2_car_info)
            .setBindListener(object : PositionBinder<BuyCar.CarInfo> {
                override fun convert(holder: HolderHelper, item: BuyCar.CarInfo, position: Int) {
                    // Rank shown to the user is 1-based, so position 0 shows "1".
                    holder.setText(R.id.tv_position, (position + 1).toString())
                    holder.setText(R.id.tv_series, item.seriesName)
                    holder.setText(R.id.tv_price, "${item.price}万")
                    createLoader(holder.getView<ImageView>(R.id.iv_car))
                        .placeholder(R.drawable.home_normal_tiaoche)
                        .error(R.drawable.home_normal_tiaoche)
                        .load(item.picUrl)
                    holder.itemView.setOnClickListener {
                        requireActivity().startActivity<CarDetailActivity>(
                            "id" to item.id,
                            "Judge" to "car_detail_from_home_good_car_recommend"
                        )
                    }
                }
            })

        // The layout manager is rebuilt on every call; its name says it blocks vertical scrolling,
        // keeping the grid fixed inside the page.
        rv_car.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 3)

    }

    private fun showFilterButtons(list: List<HomeBuyCar.HomeFilterButton?>?) {
        // A null or empty list keeps whatever the adapter already holds, which at first is the
        // built-in labels.
        if (list.isNullOrEmpty()) return
        val realList = list.toMutableList()
        // The server list never carries the "查看更多" chip, so it is added at the end each time; the
        // binder matches it by title.
        realList.add(HomeBuyCar.HomeFilterButton("查看更多"))

        (rv_filter.adapter as RBAdapter<*>)
            .setItems(realList)
    }

    override fun showCity(cityInfo: CityInfo) {
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        saveInstance: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_buy_car, container, false)
    }


    override fun showHomeInfo(homeInfo: HomeV2Info) {
        val buyCarInfo = homeInfo.buyCar

        // Titles fall back to fixed text when the server gives none.
        tv_title.text = buyCarInfo?.title ?: "买二手车"
        tv_sub_title.show()

        // subTitle wins when present; otherwise a carCount of "0" invites browsing around the
        // stored city, and any other value, or 0 when carCount is null, is shown as the number on
        // sale.
        tv_sub_title.text = buyCarInfo?.subTitle ?: kotlin.run {
            val carCount = buyCarInfo?.carCount ?: 0
            if ("0" == buyCarInfo?.carCount) {
                "去看看${AppPrefs.HomeCityStore.getCityName()}周边车源"
            } else {
                "聚合全网多平台车源，${carCount}辆在售"
            }
        }

        tv_sub_title.setOnClickListener {
            context?.let { CarListNavHelper.goToVprCarList(it) }
        }

        showFilterButtons(buyCarInfo?.buttons)

        // 推广商户

        val promoteDealerInfo = homeInfo.promoteDealer
        // Promoted dealers take the slot when there is at least one; the car grid is hidden then,
        // and the car list is only consulted otherwise.
        if (promoteDealerInfo != null && promoteDealerInfo.dealerList.isNotEmpty()) {
            shop_recommend.show()
            group_car.hide()
            shop_recommend.setPromoteDealerInfo(promoteDealerInfo)
            shop_recommend.setShopRecommendListener(object :
                ShopRecommendView.ShopClickListener {
                override fun investClicked(path: String) {
                    // Each click is logged with a source param before the page opens.
                    Track().addParam("来源", "首页").logEvent("进入商家招募页面")
                    openPage(path)
                }

                override fun dealerClicked(path: String) {
                    Track().addParam("来源", "首页").logEvent("进入商家推广店铺页")
                    openPage(path)
                }
            })
        } else {
            shop_recommend.hide()
            showCarList(buyCarInfo?.recommendCars?.list)
        }
    }

    override fun onFirstViewCreated() {
        // Four-column chip grid.
        rv_filter.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 4)

        rv_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
            .setDataList(filterLabels.map { HomeBuyCar.HomeFilterButton(it) })
            .setLayoutId(R.layout.item_home_v2_filter)
            .setBindListener(object : ItemBinder<HomeBuyCar.HomeFilterButton> {
                override fun convert(holder: HolderHelper, item: HomeBuyCar.HomeFilterButton) {
                    val textView = holder.itemView as TextView
                    textView.text = item.title
                    // The colour is set in both branches because recycled views may carry the
                    // other chip's colour.
                    if (textView.text == "查看更多") {
                        textView.textColorResource = R.color.yellow_ff6600
                    } else {
                        textView.textColorResource = R.color.gray_333333
                    }
                    textView.setOnClickListener {
                        // Only the "查看更多" chip logs an event; every chip, that one included, opens
                        // the list with its own condition.
                        if (textView.text == "查看更多") {
                            Track().addParam("来源", "首页查看更多标签")
                                .logEvent("浏览淘车页面")
                        }
                        context?.let {
                            CarListNavHelper.goToVprCarListWithCondition(it, item.toCondition())
                        }
                    }
                }
            })

        // Guards against stacking a second spacing decoration if this runs again on the same
        // RecyclerView.
        if (rv_filter.itemDecorationCount <= 0) {
            rv_filter.addItemDecoration(
                ItemColorDecoration(
                    (activity ?: context ?: Car300Application.app()).dip(10)
                )
            )
        }

        // Subtitle and slot views stay hidden until showHomeInfo has data to decide what to show.
        tv_sub_title.hide()

        group_car.hide()
        shop_recommend.hide()

        // The recommend header always opens the unfiltered car list, regardless of which slot view
        // is showing.
        v_car_recommend.setOnClickListener {
            Track().addParam("来源", "首页好车推荐")
                .logEvent("浏览淘车页面")
            context?.let { CarListNavHelper.goToVprCarList(it) }
        }
    }

    override fun onRetry() {

    }

    override fun onRefresh() {
    }

}
