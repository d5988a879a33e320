/*
 * Loads cars recommended alongside the car passed in the "baseInfo" argument and shows them in
 * tabs. When the fragment is first visible, initData posts that car's price, id, series and city.
 * A successful response's "success" object supplies a "price" list and a "series" list. setupTabs
 * then builds a tab for each non-empty list, or hides the whole view when both are empty.
 * Selecting a tab sets tabType and shows at most four cars from that list; item clicks and the
 * see-more button read tabType to label the screen they open.
 */
package com.ralrevel.toc.module.cardetail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Track
import ui.callback.TextViewCallback
import app.extensions.cast

import app.extensions.hide

import app.extensions.loadImage

import app.extensions.setThrottledClickListener

import app.extensions.setVisible

import app.extensions.show

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.CarBaseInfo
import com.privetor.data.SubscribeInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.FileUtil
import com.privetor.util.JsonUtil
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.module.car.CarListActivity
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.branerio.library.resource.ResourceUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_car_recommend.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.text.MessageFormat

/**
 * Listens to its own tab layout, so tab selection decides which list is shown and what tabType
 * holds.
 */
class CarRecommendFragment : BaseFragment(), TabLayout.OnTabSelectedListener {

    companion object {
        /**
         * Values of tabType. onTabSelected maps a tab title to one of these, and the click
         * handlers read it back to choose flags and list filters.
         */
        const val SAME_PRICE_TYPE = 0
        const val SAME_SERIES_TYPE = 1
    }

    /**
     * Set in setupTabs from the hosting activity, which is then handed this fragment's title view.
     */
    private var host: TextViewCallback? = null
    /**
     * Replaced by each successful response; a list left empty means its tab is never created.
     */
    private var samePriceCars: ArrayList<CarBaseInfo> = ArrayList()
    private var sameSeriesCars: ArrayList<CarBaseInfo> = ArrayList()
    /**
     * Starts at SAME_PRICE_TYPE and changes only in onTabSelected, so it follows the last
     * recognised tab title.
     */
    private var tabType = SAME_PRICE_TYPE
    /**
     * Read lazily from the fragment arguments; a missing or non-CarBaseInfo value leaves it null,
     * so request params and see-more filters get null fields and the price falls back to 0.
     */
    private val baseInfo: CarBaseInfo? by lazy {
        arguments?.getSerializable("baseInfo") as? CarBaseInfo
    }

    override fun onFirstVisible() {
        initData()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_recommend, container, false)
    }

    /**
     * Runs only after data arrives. Example: an empty price list and three series cars give a
     * single series tab; both lists empty hides the view and returns before any adapter is made.
     */
    private fun setupTabs() {
        val tabTitles: MutableList<String> = mutableListOf()
        if (samePriceCars.isNotEmpty()) {
            tabTitles.add("同价位")
        }
        if (sameSeriesCars.isNotEmpty()) {
            tabTitles.add("同车系")
        }
        if (tabTitles.isEmpty()) {
            view.hide()
            return
        }
        run {
            // Vertical scrolling is turned off, so the list never scrolls on its own and lays out
            // all of its rows, which number at most four.
            car_sourse_list.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically() = false
            }
        }

        run {
            val adapter = RBAdapter<CarBaseInfo>(context)
                    .setLayoutId(R.layout.value_to_buy_item)
            // The adapter must exist before tabs are added, because adding the first tab as
            // selected calls onTabSelected, which fills this adapter.
            car_sourse_list.adapter = adapter.setBindListener(::bindViewData)
            view.show()
        }


        tab_layout.apply {
            removeAllTabs()
            // Registered before any tab is added so the first tab's selection reaches
            // onTabSelected.
            addOnTabSelectedListener(this@CarRecommendFragment)
            tabTitles.forEachIndexed { index, title ->
                newTab().apply {
                    text = title
                    // Only index 0 is selected, so the price tab is shown first whenever both
                    // lists have cars.
                    addTab(this, index == 0)
                }
            }
            host = activity as CarDetailActivity
            host!!.onTextViewChanged(this@CarRecommendFragment.tv_title)
        }
        setupSeeMore()
    }

    /**
     * Binds one car to a row. Optimised cars show a badge image, and their title is indented by
     * 50dp converted to pixels so the text clears the badge.
     */
    private fun bindViewData(holder: HolderHelper, item: CarBaseInfo) {
        val opCarImagView = holder.itemView.findViewById<ImageView>(R.id.img_op_car)
        opCarImagView.visibility = View.GONE
        if (item.isOptimizationCars) {
            opCarImagView.visibility = View.VISIBLE
            opCarImagView.loadImage(item.optimum_img)
            holder.setText(R.id.tv_car, LocationChecks.indent(ResourceUtils.dpToPx(context, 50f), " " + item.getTitle()))
        } else {
            holder.setText(R.id.tv_car, item.getTitle())
        }
        // eval_price is checked in its string form; when the check passes, the same text is parsed
        // as a float, formatted and suffixed with 万.
        if (AppUtils.isNotEmpty("${item.eval_price}")) {
            holder.getView<View>(R.id.ll_eval_price).visibility = View.VISIBLE
            holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize("${item.eval_price}".toFloat())))

        } else {
            holder.getView<View>(R.id.ll_eval_price).visibility = View.GONE
        }
        // The value percentage row appears only from 60 up: vpr 75 shows "75%", and 59 hides the
        // row.
        if (item.vpr.toInt() >= 60) {
            holder.getView<View>(R.id.ll_value).visibility = View.VISIBLE
            holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", item.vpr))
        } else {
            holder.getView<View>(R.id.ll_value).visibility = View.GONE
        }
        holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}",
                item.getRegister_date(), item.getMile_age(), item.getCityName()))
        holder.setText(R.id.tv_plat, item.getSource_name())
        holder.setText(R.id.date, item.getUpdate_time())
        holder.setText(R.id.tv_price, MessageFormat.format("{0}万", FileUtil.formatSize(item.getPrice().toFloat())))
        val img = holder.getView<ImageView>(R.id.iv_favorite)
        img.loadImage(item.getPic_url())
        holder.itemView.setOnClickListener {
            // The flag sent to the detail screen follows the tab selected at tap time, not at bind
            // time.
            val judge = if (SAME_SERIES_TYPE == tabType) "car_detail_from_same_series" else "car_detail_from_same_price"
            requireActivity().startActivity<com.privetor.activity.CarDetailActivity>("id" to item.getId(), "Judge" to judge)
        }
    }

    /**
     * Sets a throttled click on see-more that opens CarListActivity with sort type "5"; both
     * branches carry city and province from baseInfo.
     */
    private fun setupSeeMore() {
        see_more.setThrottledClickListener {
            val subscribeInfo = SubscribeInfo()
            subscribeInfo.cityId = baseInfo?.city
            subscribeInfo.provId = baseInfo?.prov
            val intent = Intent(activity, CarListActivity::class.java)
            intent.putExtra("sort_type", "5")
            when (tabType) {
                SAME_PRICE_TYPE -> {
                    Track().addParam("来源", "车源详情页查看更多同价位推荐")
                            .logEvent("进入同价位推荐列表")
                    // The same-price filter spans 90% to 110% of this car's price: 10.0 yields
                    // formatSize(9.0) + "-" + formatSize(11.0). Without baseInfo the price is 0,
                    // which gives a zero-to-zero range.
                    val price: Double = baseInfo?.price ?: 0.toDouble()
                    subscribeInfo.carPrice = FileUtil.formatSize((0.9 * price).toFloat()) + "-" + FileUtil.formatSize((price * 1.1).toFloat())
                    intent.putExtra("subscribeInfo", subscribeInfo)
                    intent.putExtra("flag", "car_detail_from_same_price_list")
                    intent.putExtra("title", "同价位推荐")
                    startActivity(intent)
                }
                SAME_SERIES_TYPE -> {
                    Track().addParam("来源", "车源详情页查看更多同车系推荐")
                            .logEvent("进入同车系推荐列表")
                    // The same-series filter passes brand and series ids and names instead of a
                    // price range.
                    subscribeInfo.brandId = baseInfo?.brand_id
                    subscribeInfo.brandName = baseInfo?.brand_name
                    subscribeInfo.seriesId = baseInfo?.series_id
                    subscribeInfo.seriesName = baseInfo?.series_name
                    intent.putExtra("subscribeInfo", subscribeInfo)
                    intent.putExtra("flag", "car_detail_from_same_series_list")
                    intent.putExtra("title", "同车系推荐")
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Posts with the default API params added. A null body or a failure hides the view and leaves
     * both lists as they were.
     */
    private fun initData() {
        HttpClient.fromFragment(this).addParam("price", baseInfo?.price?.toString())
                .addParam("carId", baseInfo?.id)
                .addParam("series", baseInfo?.series_id)
                .addParam("city", baseInfo?.city)
                .addParams(ApiClient.defaultParams())
                .setUrl("CarDetail/load_recommend_cars")
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(t: JsonObject?) {
                        if (t == null) {
                            view.hide()
                            return
                        }
                        // The Gson tree is reserialised and read with org.json to reach the nested
                        // "success" object. Its "price" and "series" fields are read as strings
                        // and parsed through their TypeTokens, and a missing key makes
                        // getJSONObject or getString throw JSONException.
                        val json = JSONObject(t.toString())
                        val success = json.getJSONObject("success")
                        val priceList = success.getString("price")
                        samePriceCars = JsonUtil.parseList(priceList, PriceCarListToken()) as ArrayList<CarBaseInfo>
                        val seriesList = success.getString("series")
                        sameSeriesCars = JsonUtil.parseList(seriesList, SeriesCarListToken()) as ArrayList<CarBaseInfo>
                        // Both lists are assigned before setupTabs, because it creates tabs based
                        // on whether they are empty.
                        setupTabs()
                    }


                    override fun onFailed(error: String?) {
                        view.hide()
                    }
                })
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    /**
     * Maps the tab title back to its list; a title that matches neither leaves tabType unchanged
     * and shows an empty list. A copy is filled so the trimming below never touches the stored
     * lists.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        val list = ArrayList<CarBaseInfo>()
        when (tab.text) {
            "同价位" -> {
                tabType = SAME_PRICE_TYPE
                list.addAll(samePriceCars)
            }
            "同车系" -> {
                tabType = SAME_SERIES_TYPE
                list.addAll(sameSeriesCars)
            }
        }
        see_more.setVisible(list.size > 4)
        // Keeps only the first four: seven cars leave indices 0 to 3 shown with see-more visible,
        // while exactly four cars hide see-more.
        if (list.size > 4) {
            list.subList(4, list.size).clear()
        }
        car_sourse_list.adapter?.let { adapter ->
            adapter.cast<RBAdapter<CarBaseInfo>>()?.setItems(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
