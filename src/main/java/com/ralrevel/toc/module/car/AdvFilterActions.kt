/*
 * Bridges the advanced filter to the app's selector screens and keeps its cache current.
 * loadCities and loadBrands open a selector through QQResult. They turn the picked entries into a
 * JSON array string and pass it to the filter's result callback, or pass null when nothing was
 * picked. The companion holds launchCarSelector, which loadBrands uses. refreshCacheVersion
 * reloads the filter cache only when the online version differs from the stored one, and
 * saveCondition logs the chosen option names as a tracking event. Instances built with a null
 * activity, as refreshCacheVersion builds them, have no loading dialog, and their selector methods
 * do nothing.
 */
package com.ralrevel.toc.module.car

import android.app.Activity
import android.content.Intent
import android.util.Log
import analytics.Track
import app.extensions.add as addToActivity

import app.extensions.getLongPref
import app.extensions.putLongPref
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.util.JsonUtil
import com.ralrevel.adv_filter.BrandExtra
import com.ralrevel.adv_filter.CityExtra
import com.ralrevel.adv_filter.FilterConfig
import com.ralrevel.adv_filter.cache.FilterCache
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.Option
import com.privetor.application.Car300Application
import com.ralrevel.toc.module.selector.CitySelectorActivity
import com.branerio.result.QQResult
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import rx.functions.Action1

/**
 * 高级筛选行为回调
 */
class AdvFilterActions(val activity: Activity?) :
    FilterConfig.DefaultFilterConfig() {

    /**
     * Null whenever activity is null, so every use goes through a safe call.
     */
    private val statusView: LoadingDialog? = activity?.let {
        LoadingDialog(it)
    }

    override fun loadCities(cityExtra: CityExtra, result: (String?) -> Unit) {
        // Without an activity this returns before opening anything, so the result callback is
        // never invoked.
        val activity = activity ?: return
        val token = object : TypeToken<List<CityInfo>>() {

        }
        // cityExtra.name holds a JSON list of already chosen cities used to preselect the screen;
        // if it does not parse to a list, nothing is preselected.
        val selectedList = JsonUtil.parseList(cityExtra.name, token) as? List<CityInfo> ?: arrayListOf()
        QQResult.with(activity)
            .startWithPairs(
                Intent(activity, CitySelectorActivity::class.java),
                "choseMore" to cityExtra.isShowAll,
                "showCountry" to cityExtra.isNearby,
                "hasBaseCity" to cityExtra.isHot,
                "showRecently" to true,
                "selected_list" to selectedList,
            )
            .subscribe(Action1 {
                val array = JSONArray()
                val cityList = arrayListOf<CityInfo>()
                // Multi-select mode reads the "city_list" array extra; single-select mode reads
                // the single "city_info" extra.
                if (cityExtra.isShowAll) {
                    it.getParcelableArrayListExtra<CityInfo>("city_list")?.let { list ->
                        cityList.addAll(list)
                    }
                } else {
                    it.getParcelableExtra<CityInfo>("city_info")?.let { info ->
                        cityList.add(info)
                    }
                }
                // An empty pick reports null rather than an empty JSON array.
                if (cityList.isEmpty()) {
                    result(null)
                    return@Action1
                }
                // Ids are written as strings. For example, province 12 with city id 0 gives
                // {"prov_id":"12","prov_name":...}, while a city id above 0 also adds city_name
                // and city_id, so a whole province can be chosen.
                for (city in cityList) {
                    val json = JSONObject()
                    json.put("prov_id", city.provinceId.toString())
                    json.put("prov_name", city.provinceName)
                    if (city.id > 0) {
                        json.put("city_name", city.cityName)
                        json.put("city_id", city.id.toString())
                    }
                    array.put(json)
                }
                result(array.toString())
            }, Action1 {
                it.printStackTrace()
            }).addToActivity(activity)
    }

    override fun loadBrands(brandExtra: BrandExtra, result: (String?) -> Unit) {
        val activity = activity ?: return
        // brandExtra is not used; every brand pick goes through the shared car selector.
        launchCarSelector(activity, callBack = {
            if (it == null) {
                result.invoke(null)
                return@launchCarSelector
            }
            result.invoke("[${it.value}]")
        })
    }

    override fun onShow() {
        statusView?.dismissDialog()
    }

    override fun onDismiss() {
        statusView?.showDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.bad_network
    }

    override fun getErrorMessage(): String {
        return "网络开小差了，请检查网络！"
    }

    companion object AdvFilterLauncher {

        /**
         * 车型选择
         */
        fun launchCarSelector(
            activity: Activity,
            from: String? = null,
            callBack: (Option?) -> Unit,
        ) {
            val intent = Intent(activity, CarSelectorActivity::class.java)
            intent.putExtra("enableNoLimit", true)
            intent.putExtra("category", "default")
            intent.putExtra("carSelectLevel", 2)
            intent.putExtra("from", from)
            QQResult.with(activity)
                .start(intent)
                .subscribe(
                    Action1 {
                        // A missing or non-positive brandId counts as no choice, and the callback
                        // receives null.
                        val brandId = it.getIntExtra("brandId", 0)
                        if (brandId > 0) {
                            val seriesId = it.getIntExtra("seriesId", 0)
                            val brandName = it.getStringExtra("brandName")
                            var seriesName = it.getStringExtra("series_name")
                            var value: JSONObject
                            // With seriesId 0, brand 5 named "X" yields the value
                            // {"brand_id":"5","brand_name":"X"}, and "X" is passed as the third
                            // Option argument in place of a series name.
                            JSONObject().run {
                                put("brand_id", brandId.toString())
                                put("brand_name", brandName)
                                if (seriesId > 0) {
                                    put("series_id", seriesId.toString())
                                    put("series_name", seriesName)
                                } else {
                                    seriesName = brandName
                                }
                                value = this
                            }
                            callBack.invoke(Option("brand", value.toString(), seriesName))
                        } else {
                            callBack.invoke(null)
                        }
                    },
                    Action1 { it.printStackTrace() }
                ).addToActivity(activity)
        }

        /**
         * 刷新 cache
         */
        fun refreshCacheVersion() {
            val app = Car300Application.getInstance()
            val online = DataLoader.getOnlineInfo()
            // Returns when the online info carries no car_search cache version.
            val version = online.cache_version?.car_search ?: return
            val cachedVersion = app.getLongPref("adv_filter_cache_version")
            // A matching stored version means the cache is current, so no reload happens.
            if (version == cachedVersion) {
                Log.i("AdvFilterConfig", "忽略更新缓存: $cachedVersion")
                return
            }
            // 更新缓存
            val types = arrayOf("1", "3", "2")
            FilterCache.create(
                app,
                AdvFilterActions(null)
            ).loadAllTypes(types) {
                Log.i("AdvFilterConfig", "更新缓存结果: $it, version: $version")
                // The version is stored only on success, so a failed load is retried on the next
                // call.
                if (it) {
                    app.putLongPref("adv_filter_cache_version", version)
                }
            }
        }

        fun saveCondition(key: String, list: List<Condition>?, name: String) {
            list ?: return
            // Flattens the options of all conditions into one comma-separated list. For example,
            // [[A,B],[C]] gives "A,B,C", and a condition with no options adds an empty segment, as
            // in "A,,C".
            val value = list.joinToString(",") {
                it.options.joinToString(",") { option ->
                    option.name
                }
            }
            Track().addParam(key, value).logEvent(name)
        }
    }
}
