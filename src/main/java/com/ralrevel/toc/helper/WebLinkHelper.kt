/*
 * Builds web page URLs and opens them in SimpleWebViewActivity. The city is taken from an explicit
 * name or from the stored "HomeLeftTopCityName" value, which defaults to 南京, and 全国 is always
 * replaced by 南京. buildCityParams turns that city into id and name pairs for the city and its
 * province, and openFloorPriceH5 and openModelDetail spread these pairs into their URLs.
 * openLowerPriceLink instead asks the server for a link and opens it only on success.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.content.Intent
import android.os.Build
import app.extensions.appendUrlParams

import app.extensions.isEmptyText

import app.extensions.toastShort

import app.network.ApiClient
import app.net.HttpClient
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.assess.AssessLowerPriceLinkInfo
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.util.AppUtils
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import org.jetbrains.anko.startActivity

object WebLinkHelper {

    /**
     * build city  id & name & prov id & name
     *
     * @param context context
     * @param defaultCity 默认cityname
     * @return city params
     */
    fun buildCityParams(context: Context, defaultCity: String? = null): Array<Pair<String, String>> {
        // An empty defaultCity falls back to the city stored under HomeLeftTopCityName, and that
        // value defaults to 南京.
        var cityName = if (defaultCity.isEmptyText()) {
            DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        } else {
            defaultCity!!
        }
        // 全国 names no single city, so it is replaced by 南京 before the city id lookup.
        if ("全国" == cityName) {
            cityName = "南京"
        }
        val cityId = Data.getCityID(cityName)
        val provinceId = Data.getCityProvinceID(cityId)
        val provinceName = Data.getCityProvinceName(cityId)
        // The pairs come back in the order city_id, city_name, prov_id, prov_name. A null province
        // name becomes an empty string.
        return arrayOf("city_id" to "$cityId", "city_name" to cityName, "prov_id" to "$provinceId", "prov_name" to (provinceName ?: ""))
    }

    /**
     * 一口低价链接
     *
     * @param context context
     * @param data    传参
     */
    @JvmStatic
    fun openLowerPriceLink(context: Context?, data: Intent) {
        // With a null context the method returns without sending any request.
        context ?: return
        val series = data.getStringExtra("series") ?: ""
        var cityName: String?
        cityName = if (data.hasExtra("cityName")) {
            data.getStringExtra("cityName")
        } else {
            // Without a cityName extra, the city is looked up from the model id passed as
            // last_class_name.
            val modelId = data.getStringExtra("last_class_name")
            DataLoader.getInstance(context).getAskCarLowestCity(modelId)
        }
        // This fallback also applies when a cityName extra exists but is blank.
        if (AppUtils.isBlank(cityName)) {
            cityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        }
        if ("全国" == cityName) {
            cityName = "南京"
        }
        val cityId = Data.getCityID(cityName)

        // The server receives the numeric city id, not the city name.
        HttpClient.fromContext(context)
                .param("city", cityId.toString())
                .param("series", series)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/car/yiche_search_order_link")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<AssessLowerPriceLinkInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<AssessLowerPriceLinkInfo>?) {
                        if (!HttpClient.isSuccess(obj)) {
                            // On an unsuccessful response the server's message is shown as a
                            // toast, and no page opens.
                            context.toastShort(obj?.msg)
                            return
                        }
                        // The returned link is opened as the url extra of the web view.
                        context.startActivity<SimpleWebViewActivity>("url" to obj!!.data.link)
                    }

                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        context.toastShort(s)
                    }
                })
    }

    /**
     * 跳转底价H5页面
     *
     * @param context context
     * @param data    传参
     */
    @JvmStatic
    fun openFloorPriceH5(context: Context?, data: Intent) {
        context ?: return
        // Blank cities and 全国 are handled inside buildCityParams, so this method passes the raw
        // name through.
        val cityName: String? = if (data.hasExtra("cityName")) {
            data.getStringExtra("cityName")
        } else {
            val modelId = data.getStringExtra("last_class_name")
            DataLoader.getInstance(context).getAskCarLowestCity(modelId)
        }
        val cityParams = buildCityParams(context, cityName)

        val brand = data.getStringExtra("brand")
        val brandName = data.getStringExtra("brandName")
        val series = data.getStringExtra("series")
        val seriesName = data.getStringExtra("series_name")
        val h5Tab = data.getStringExtra("h5_tab")
        // The spread cityParams places the four city and province pairs between brand_name and
        // tab_value.
        val url = appendUrlParams("${DataLoader.getServerURL()}/h5pages/H5pages/newCarFloorPrice",
                "series" to series,
                "series_name" to seriesName,
                "brand" to brand,
                "brand_name" to brandName,
                *cityParams,
                "tab_value" to h5Tab,
                "prd_version" to "352")
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("hiddenStatusBar", true)
        intent.putExtra("hiddenTitleBar", true)
        // x5Core is true only for API 24 and 25, which are above M (23) and below O (26).
        intent.putExtra("x5Core", Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        context.startActivity(intent)
    }

    /**
     * H5 - 车型说明页
     */
    fun openModelDetail(context: Context?, modelInfo: VinRecognizeInfo.ModelListInfo) {
        context ?: return
        val cityParams = buildCityParams(context)
        val url = appendUrlParams("${DataLoader.getServerURL()}/h5pages/H5pages/modelCarDetail", *cityParams,
                "model_id" to "${modelInfo.modelId}",
                "model_name" to modelInfo.modelName,
                "series_id" to "${modelInfo.seriesId}",
                "series_name" to modelInfo.seriesName,
                "sign" to modelInfo.modelSign,
                "series_sign" to modelInfo.seriesSign,
                "PRD_VERSION" to "352",
                "report_type" to "h5")

        // Only the title bar is hidden here, and no status bar or x5Core flag is passed.
        context.startActivity<SimpleWebViewActivity>(
                "url" to url,
                "hiddenTitleBar" to true)
    }
}
