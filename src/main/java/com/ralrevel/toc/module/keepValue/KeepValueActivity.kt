/*
 * Lets the user pick a car brand and series, then requests that series' residual-value report and
 * opens it in a web view, while also showing a banner and a list of frequently queried series.
 * onCreate wires the clicks: the car selector's result fills brandId and seriesId, and tv_start
 * passes them to queryResidual. queryResidual signs the city, province, brand and series ids,
 * posts them, and on success hands the response as JSON to SimpleWebViewActivity. loadHotSeries
 * fills hotSeries, which the adapter's binder also reads, so it must be set before the list is
 * bound.
 */
package com.ralrevel.toc.module.keepValue

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.keepValue.KeepValueBean
import com.privetor.data.keepValue.KeepValueStartBean
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.ralrevel.toc.helper.BannerLoader.loadBannersWithFallback
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.add

import app.extensions.choose

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.show

import app.route.Router
import app.route.goLoginCheckedWith

import app.security.sign.SignUtil
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.activity_keep_value.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.util.HashMap

class KeepValueActivity : NoFragmentActivity() {

    /**
     * Zero means no series has been chosen yet; tv_start refuses to query while it is still zero.
     */
    private var brandId:Int = 0
    private var seriesId:Int = 0
    private var seriesName:String = ""
    private var brandName:String = ""
    /**
     * Shared between loadHotSeries, which replaces it, and the binder, which searches it to find
     * each row's position.
     */
    private var hotSeries: List<KeepValueBean> = listOf()

    /**
     * Lazy, so the adapter is only built when loadHotSeries first receives a non-empty list.
     */
    private val otherAdapter by lazy {
        RBAdapter<KeepValueBean>(this).setLayoutId(R.layout.item_keep_value)
                .setBindListener(object :ItemBinder<KeepValueBean>{
                override fun convert(holder: HolderHelper, item: KeepValueBean) {
                    holder.setText(R.id.tv_series,item.series_name)
                    holder.setText(R.id.tv_desc,item.series_5years_residual)
                    // alternate row background by the item's position in the list
                    for (index in hotSeries.indices) {
                        // The first element equal to item decides the colour, so even positions
                        // get the darker grey and odd ones the lighter. For example, index 0 gets
                        // #f5f5f5 and index 1 gets #fafafa.
                        if (item == hotSeries[index]){
                            if (index % 2 == 0) {
                                (holder.getView(R.id.ll_item) as LinearLayout).setBackgroundColor(Color.parseColor("#f5f5f5"))
                            }else {
                                (holder.getView(R.id.ll_item) as LinearLayout).setBackgroundColor(Color.parseColor("#fafafa"))
                            }
                            break
                        }
                    }
                    holder.itemView.setOnClickListener {
                        // Uses the row's own brand_id and series_id, so this path skips the
                        // brandId check that tv_start applies.
                        queryResidual(item.brand_id,item.series_id)
                        EventTracker.trackSimpleEvent("进入保值率详情页","来源","点击其他人都在查")
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_value)
        setTitleBar("保值率查询",R.drawable.left_arrow,0)
        icon1.onClick{
            finish()
        }
        tv_what.onClick {
            showTipPopup("保值率","保值率又称残值，是车辆使用不同年限出售时价格与当前新车售价之间的比值，反映车辆在固定年限的市场价值。例如宝马3系在5年后的保值率为51%，那么按照当时新车的厂商指导价乘以51%就是5年后该车在市场上的价格。")
        }
        ll_car.onClick {
            // Opens the car selector with carSelectLevel 2 and waits for its result. The
            // subscription is handed to the activity through add, and errors are only printed.
            QQResult.with(this@KeepValueActivity)
                    .startWithPairs(Intent(this@KeepValueActivity, CarSelectorActivity::class.java), "carSelectLevel" to 2).subscribe({
                        // A result without these extras leaves the id at 0, so tv_start still
                        // reports that no series is chosen.
                        brandId = it.getIntExtra("brandId",0)
                        seriesId = it.getIntExtra("seriesId", 0)
                        seriesName = it.getStringExtra("series_name")
                        brandName = it.getStringExtra("brandName")
                        tv_car.text = "${brandName}-${seriesName}"
                    }, { it.printStackTrace() }).add(this@KeepValueActivity)
        }

        tv_start.onClick{
            if (brandId == 0) {
                showError("请选择品牌车系")
                return@onClick
            }
            EventTracker.trackSimpleEvent("进入保值率详情页","来源","保值率查询点开始查询")
            // The ids are converted to strings to match the signature that the list click also
            // uses.
            queryResidual(brandId.toString(),seriesId.toString())
        }
        loadBanner()
        loadHotSeries()
    }

    private fun loadBanner() {
        // Requests banners for the query_residual_rate position, and only the first banner
        // returned is used.
        loadBannersWithFallback(this, HashMap<String, String>().apply {
            put("position", "query_residual_rate")
        }, { it ->
            if (it.query_residual_rate.isNullOrEmpty()) return@loadBannersWithFallback
            val banner = it.query_residual_rate[0]
            iv_banner.loadImage(banner.image_url, R.drawable.maintenance_banner_moren)
            // A banner without a link still shows its image but gets no click handler.
            if (isEmptyText(banner.link)) return@loadBannersWithFallback
            iv_banner.onClick {
                banner.event?.oneZhugeTrack()
                // Opens the link through the router and requires login only when need_login is 1.
                // The event value is passed along when it exists.
                Router.Companion.from(this@KeepValueActivity).url(banner.link)
                        .goLoginCheckedWith(banner.need_login == 1,
                                (banner.event?.value == null).choose(null, banner.event?.value))
            }
        })
    }

    private fun loadHotSeries() {
        // Issues a GET with the default parameters; the result decides whether the ll_other
        // section is shown.
        HttpClient.fromContext(this)
                .path("util/series/hot_series_residual")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(object : HttpClient.HttpCallback<JsonArrayInfo<KeepValueBean>>() {
                    override fun onSuccess(info: JsonArrayInfo<KeepValueBean>?) {
                        if (HttpClient.isSuccess(info)){
                            hotSeries = info!!.data
                            // An empty but successful list returns here without hiding or showing
                            // ll_other, so its layout visibility stays as it was.
                            if (hotSeries.isEmpty()) return
                            ll_other.show()
                            // Uses a single-column grid whose own vertical scrolling is turned
                            // off.
                            rl_other.layoutManager = object : GridLayoutManager(this@KeepValueActivity, 1) {
                            override fun canScrollVertically(): Boolean = false
                            }
                            // hotSeries was assigned above, before the data list is set, so the
                            // binder's index search can find every item.
                            otherAdapter.setDataList(hotSeries)
                            rl_other.adapter = otherAdapter
                        }else{
                            ll_other.hide()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        ll_other.hide()
                    }
                })
    }


    private fun queryResidual(brand:String,series:String) {
        // Reads the stored HomeLeftTopCityName value, falling back to initCity. The result's main
        // field holds the province id and attach holds the city id.
        val cityAndProvId = Data.getCityAndProvId(dataLoader.load(this@KeepValueActivity, "HomeLeftTopCityName", dataLoader.initCity))
        val cityId = cityAndProvId.attach
        val provId = cityAndProvId.main
        // The signed input joins the province, city, brand and series ids in this order with no
        // separator, so reordering them changes the signature.
        val s = provId + cityId + brand + series
        val sign = SignUtil.sign(this@KeepValueActivity, s)
        HttpClient.fromContext(this@KeepValueActivity)
                .path("util/series/query_residual")
                .param("city_id", cityId)
                .param("prov_id", provId)
                .param("brand_id", brand)
                .param("series_id", series)
                .param("sign", sign)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .post( object : HttpClient.HttpCallback<JsonObjectInfo<KeepValueStartBean>>() {
                    override fun onSuccess(info: JsonObjectInfo<KeepValueStartBean>?) {
                        if (HttpClient.isSuccess(info)) {
                            val data = info!!.data
                            // Passes the whole response, serialised to JSON, together with a
                            // report URL built on the configured server URL.
                            this@KeepValueActivity.startActivity<SimpleWebViewActivity>(
                                    "jsonString" to JsonUtil.toJson(data),
                                            "url" to DataLoader.getServerURL() +  "/h5pages/H5pages/securityRateReport")
                        } else {
                            // Shows the server's message when the status check fails; info may be
                            // null here, hence the safe call.
                            showError(info?.msg)
                        }
                    }

                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        // Transport failures show the failure message after the base callback has
                        // handled it.
                        showError(s)
                    }
                })
    }


    /**
     * Inflates a full-screen, focusable popup with the given title and text.
     */
    fun showTipPopup(title: String,text: String) {
        val popupView: View = LayoutInflater.from(this).inflate(R.layout.car_assess_pop_layout, null)
        val popupWindow = PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = true
        // Outside touches do not close the popup, so the close view is the only way to dismiss it.
        popupWindow.isOutsideTouchable = false
        // Anchored to icon2's window at the top. The text is filled in after showing, which works
        // because the views belong to the popup that is already displayed.
        popupWindow.showAtLocation(icon2, Gravity.TOP, 0, 0)
        val title_tv = popupView.findViewById<TextView>(R.id.title)
        val content_tv = popupView.findViewById<TextView>(R.id.text)
        title_tv.text = title
        content_tv.text = text
        val dismiss = popupView.findViewById<View>(R.id.close)
        dismiss.setOnClickListener { popupWindow.dismiss() }
    }

}
