/*
 * Shows summary figures for a car's series and links to a web page with more detail. On first
 * visibility it requests a series summary built from the "baseInfo" argument. It writes up to
 * three desc/value pairs into fixed text views. Tapping either the detail row or its label logs an
 * analytics event and opens SimpleWebViewActivity at a URL built from the same car fields.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.net.HttpClient
import app.net.config.ApiHost
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.cardetail.SeriesInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.Analytics
import com.privetor.util.AppUtils
import kotlinx.android.synthetic.main.fragment_car_series_info.*
import org.jetbrains.anko.support.v4.startActivity
import java.net.URLEncoder
import java.text.MessageFormat

/*
 *车系信息
 */
class CarSeriesInfoFragment : BaseFragment() {

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater!!.inflate(R.layout.fragment_car_series_info, container, false)

    /**
     * Reads the argument directly rather than through baseInfo, and the cast throws if it is
     * missing; reg_date is reduced to the yyyy-MM pattern, dropping the day.
     */
    override fun onFirstVisible() {
        (arguments?.getSerializable("baseInfo") as CarBaseInfo).apply {
            HttpClient.with(this@CarSeriesInfoFragment)
                    .baseUrl(ApiHost.getHost(ApiHost.API))
                    .param("series_id", series_id)
                    .param("model", model_id)
                    .param("prov", prov)
                    .param("mile", mile_age)
                    .param("reg_date", AppUtils.formatDateWithPattern(AppUtils.parseDate(register_date), "yyyy-MM"))
                    .path("util/series/summary")
                    .request(object : HttpClient.HttpCallback<JsonArrayInfo<SeriesInfo>>() {
                        override fun onSuccess(seriesInfo: JsonArrayInfo<SeriesInfo>?) {
                            handleResponse(seriesInfo as JsonArrayInfo<SeriesInfo>?)
                        }

                        fun handleResponse(info: JsonArrayInfo<SeriesInfo>?) {
                            // Returns early unless HttpClient.isSuccess accepts info; after this
                            // check the data list is read with !!.
                            if (!HttpClient.isSuccess(info)) return
                            // Items map by position onto the three fixed rows; a fourth or later
                            // item is ignored, and with fewer than three items the remaining rows
                            // keep whatever text the layout gave them.
                            info!!.data.forEachIndexed { index, seriesInfo ->
                                when (index) {
                                    0 -> {
                                        tv_desc_1.text = seriesInfo.desc
                                        tv_value_1.text = seriesInfo.value
                                    }
                                    1 -> {
                                        tv_desc_2.text = seriesInfo.desc
                                        tv_value_2.text = seriesInfo.value
                                    }
                                    2 -> {
                                        tv_desc_3.text = seriesInfo.desc
                                        tv_value_3.text = seriesInfo.value
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One listener is shared by the detail row and its label, so both open the same page and
        // log the same event.
        val listener = View.OnClickListener {
            Analytics.getInstance().trackSeries(baseInfo.cityName, baseInfo.brand_name,
                    AppUtils.findMainByAttachAlt(baseInfo.modelInfo.level), baseInfo.series_name)
            // The praise URL is used as a MessageFormat pattern with series_id as its only
            // argument; model, province, mileage, year-month registration date, series name and a
            // fixed prd_version are appended as query parameters.
            val sb = StringBuilder(MessageFormat.format(DataLoader.getPraiseURL(),
                    baseInfo.series_id))
                    .append("&model=").append(baseInfo.model_id)
                    .append("&prov=").append(baseInfo.prov)
                    .append("&mile=").append(baseInfo.mile_age)
                    .append("&reg_date=").append(AppUtils.formatDateWithPattern(AppUtils.parseDate(baseInfo.register_date), "yyyy-MM"))
                    .append("&series_name=").append(
                            URLEncoder.encode(URLEncoder.encode(baseInfo.series_name, "UTF-8"),
                                    "UTF-8"))
                    .append("&prd_version=").append("310")
            startActivity<SimpleWebViewActivity>("url" to sb.toString())
        }
        ll_detail.setOnClickListener(listener)
        tv_show_detail.setOnClickListener(listener)
    }

    private val baseInfo: CarBaseInfo by lazy { arguments!!.getSerializable("baseInfo") as CarBaseInfo }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
