/*
 * Shows a city's car list inside a recycler view on the home page, fetching it over the network
 * and binding each entry into a card. onFirstVisible, showCity, onRetry and refreshContent all
 * lead to loadCarList; refreshContent does so only when the list is empty. onFirstViewCreated must
 * run first, because it installs the adapter that loadCarList's callback later fills. The
 * response's main list and its near list are merged into one adapter list, with an optional tip
 * row between them. bindItemView draws that tip row or a car card depending on nearTipItemMg.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import analytics.Track
import android.os.Bundle
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.extensions.NumberUtils
import app.extensions.isEmptyText
import app.extensions.isNotEmptyText
import app.extensions.loadImage
import app.extensions.setVisible
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.CityInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.FileUtil
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.data.car.CarInfo
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.car.request.CarListRequester
import com.privetor.activity.CarDetailActivity
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasAdapterItems
import com.ralrevel.toc.module.home.v2.module.CarListNavHelper
import com.ralrevel.toc.module.home.v2.module.CityInfoLoader
import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*
import org.jetbrains.anko.support.v4.startActivity
import java.text.MessageFormat
import org.jetbrains.anko.dip

class HomeCarListFragment : BaseFragment(), HomeV2ChildCallback, Refreshable {
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun onRetry() {
        onFirstVisible()
    }

    override fun onRefresh() {}

    override fun showHomeInfo(homeInfo: HomeV2Info) {}

    override fun showCity(cityInfo: CityInfo) {
        loadCarList(cityInfo)
    }

    override fun refreshContent() {
        // A refresh fetches only when the adapter has no items, so a list already shown is not
        // reloaded.
        if (rv_list.hasAdapterItems()) return
        onFirstVisible()
    }

    override fun onFirstVisible() {
        // context!! throws if this runs while the fragment has no context.
        loadCarList(CityInfoLoader.loadCityInfo(context!!))
    }

    override fun onFirstViewCreated() {
        // loadCarList's callback casts the adapter back to RBAdapter<CarInfo>; if this adapter is
        // not in place, fetched cars are not shown.
        rv_list.adapter = RBAdapter<CarInfo>(context).setLayoutId(R.layout.value_to_buy_item).setBindListener(::bindItemView)
        fl_more.setOnClickListener {
            Track().addParam("来源", "首页底部二手车更多推荐").logEvent("浏览淘车页面")
            // With no context, the listener returns without navigating, though the tracking event
            // has already been logged.
            CarListNavHelper.goToVprCarList(context ?: return@setOnClickListener)
        }
    }

    private fun bindItemView(holder: HolderHelper, car: CarInfo) {
        // A non-empty nearTipItemMg marks the tip row added by loadCarList; every other entry is a
        // car card. Both branches set the same visibilities because a recycled holder may still
        // carry the other kind's layout.
        if (car.nearTipItemMg.isNullOrEmpty()) {
            holder.getView<RelativeLayout>(R.id.car_up).visibility = View.VISIBLE
            holder.getView<FrameLayout>(R.id.frm_tip).visibility = View.GONE
            holder.getView<View>(R.id.car_up).background = null
            val iv_favorite = holder.getView<ImageView>(R.id.iv_favorite)
            iv_favorite.createLoader().placeholder(R.drawable.car_default)
                    .error(R.drawable.car_default)
                    .load(car.picUrl)
            holder.getView<View>(R.id.iv_video_tip).setVisible("1" == car.hasVideo)
            var tvcar = holder.getView<TextView>(com.caltevio.activity.R.id.tv_car)
            var imgOpCar = holder.getView<ImageView>(R.id.img_op_car)
            imgOpCar.visibility = View.GONE
            // This label goes to the detail screen as the "stick" extra and becomes "已置顶" only for
            // stuck cars.
            var stick = "未置顶"
            if (car.stick) {
                stick = "已置顶"
                val drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.icon_car_list_top) }
                if (drawable != null) {//添加图片到span
                    // The top icon is sized 28 by 14 dp and set as an ImageSpan on a leading space
                    // before the title; without a context both sizes become 0.
                    val iconWidth = context?.let { it.dip(28f) } ?: 0
                    val iconHeight = context?.let { it.dip(14f) } ?: 0
                    drawable.setBounds(0, 0, iconWidth, iconHeight)
                    val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                    StyledTextBuilder().appendSpan(" ", span).appendText(" " + car.title).applyTo(tvcar)
                }
            } else if (car.isOptimizationCars()) {//优选车源特权位置对齐
                imgOpCar.visibility = View.VISIBLE
                imgOpCar.loadImage(car.optimum_img)
                // Optimized cars show their badge in imgOpCar, and the title is passed to
                // LocationChecks.withIndent with 50 dp converted to pixels.
                tvcar.text = LocationChecks.withIndent(com.branerio.library.resource.ResourceUtils.dpToPx(context, 50f), " " + car.title)
                stick = "未置顶"
            } else {//普通推荐车源位置对齐
                tvcar.text = car.title
            }
            if (car.evalPrice.isNotEmptyText()) {
                // MessageFormat inserts the string unchanged, so an evalPrice of "12.5" shows as
                // "12.5万"; the whole row is hidden when evalPrice is empty.
                holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", car.evalPrice))
            }

            holder.getView<View>(R.id.ll_eval_price).setVisible(car.evalPrice.isNotEmptyText())

            var vpr = AppUtils.parseFloatLimit(car.vpr)
            // The ratio row is shown only when the parsed value is 60 or more, and the raw car.vpr
            // string is what gets displayed.
            val showVpr = vpr >= 60
            if (showVpr) {
                holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", car.vpr))
            }
            holder.getView<View>(R.id.ll_value).setVisible(showVpr)
            if (car.cityName.isNotEmptyText())
                // For example, registerDate "R", mileAge "3.2" and cityName "C" give
                // "R上牌/3.2万公里/C"; the city part is left out when cityName is empty.
                holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", car.registerDate, car.mileAge, car.cityName))
            else
                holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里", car.registerDate, car.mileAge))

            holder.setText(R.id.tv_plat, car.sourceName)

            val updateTime = car.updateTime
            // Elvis binds tighter than >, so the length test is (length or 0) > 10. Longer strings
            // show indices 5 to 9, so a "yyyy-MM-dd HH:mm" value shows "MM-dd"; null or shorter
            // values are shown as they are.
            val shownUpdateTime = if (updateTime?.length ?: 0 > 10) updateTime?.substring(5, 10) else updateTime
            holder.setText(R.id.date, shownUpdateTime)
            val price = car.price
            // An empty price is parsed as "0", converted to a float, passed through
            // FileUtil.formatSize, and then suffixed with "万".
            holder.setText(com.caltevio.activity.R.id.tv_price, MessageFormat.format("{0}万", FileUtil.formatSize(NumberUtils.parseNumber(if (price.isEmptyText()) "0" else price).toFloat())))
            holder.itemView.setOnClickListener {
                // is_near_car is true only for entries from nearCarList, which loadCarList flags
                // before adding them.
                startActivity<CarDetailActivity>(
                        "id" to car.id,
                        "Judge" to "car_detail_from_home_bottom_recommend",
                        "stick" to stick,
                        "is_near_car" to car.isNearCarSrc
                )
            }
        } else {
            holder.getView<RelativeLayout>(R.id.car_up).visibility = View.GONE
            holder.getView<FrameLayout>(R.id.frm_tip).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.txt_tip).text = car.nearTipItemMg
            // The tip row clears the click listener, so a recycled holder does not keep a car's
            // navigation.
            holder.itemView.setOnClickListener(null)
            holder.getView<View>(R.id.iv_video_tip).setVisible(false)
        }
    }

    private fun loadCarList(cityInfo: CityInfo) {
        val map = HashMap<String, String>().apply {
            this["city"] = cityInfo.id.toString()
            this["prov"] = cityInfo.provinceId.toString()
            // putAll runs after city and prov are set, so default params with the same keys
            // overwrite them.
            putAll(ApiClient.defaultParams())
        }
        // Before each request the empty view is hidden and "more" is shown; both flip only when
        // the two lists come back empty.
        frm_notDataView.visibility = View.GONE
        fl_more.visibility = View.VISIBLE
        // An unsuccessful response returns before any change, leaving the current items in place.
        // A successful but empty one still sets an empty list, which clears earlier items.
        CarListRequester.fetchHomeCarList(activity, map, success = { response ->
            if (!HttpClient.isSuccess(response)) return@fetchHomeCarList
            val data = response?.data
            val list = data?.list
            val nearCarList = data?.nearCarList
            if (list.isNullOrEmpty() && nearCarList.isNullOrEmpty()) {
                frm_notDataView.visibility = View.VISIBLE
                fl_more.visibility = View.GONE
            }
            val cars = ArrayList<CarInfo>()
            if (!list.isNullOrEmpty())
                cars.addAll(list)
            if (!nearCarList.isNullOrEmpty()) {
                // The tip row is added only when near cars exist and the note is non-empty. It
                // sits after the main list and before the near cars.
                val nearCarNote = data?.nearCarNote
                if (!nearCarNote.isNullOrEmpty())
                    cars.add(CarInfo.getNearTipCarInfo(nearCarNote))
                // bindItemView reads this flag when it builds the detail-screen extras.
                nearCarList.forEach { it.isNearCarSrc = true }

                cars.addAll(nearCarList)
            }
            (rv_list.adapter as? RBAdapter<CarInfo>)?.setItems(cars)
        })
    }

}
