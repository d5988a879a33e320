/*
 * Wraps Baidu POI city search and reverse geocoding behind callbacks, and acts as the result
 * listener for both search objects. Each request stores its callback in a field. The SDK later
 * calls the matching listener method, which invokes whatever callback is stored at that moment.
 * destroy releases both search objects.
 */
package com.ralrevel.toc.module.baidumap.utils

import android.util.Log

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch

class PoiGeoSearcher : OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {
    /**
     * These lazies must stay above init. init reads them through the getters at the end of the
     * class, and a lazy declared below init would still be null at that point.
     */
    private val poiSearchLazy = lazy { PoiSearch.newInstance() }
    private val geoCoderLazy = lazy { GeoCoder.newInstance() }
    private var poiCallback: ((List<PoiInfo>) -> Unit)? = null
    private var reverseCallback: ((String?, Int?, Int?, List<PoiInfo>) -> Unit)? =
        null


    init {
        mPoiSearch.setOnGetPoiSearchResultListener(this)
        mGeoSearch.setOnGetGeoCodeResultListener(this)

    }


    fun destroy() {
        mPoiSearch.destroy()
        mGeoSearch.destroy()
    }

    /**
     * 根据地址经纬度创建逆地址编码数据模型并查询
     *
     * @param lat      地址纬度
     * @param lng      地址经度
     * @param radius   返回半径
     * @param pageSize 分页大小
     * @param pageNum  分页编号
     */
    fun reverseGeocode(
        lat: Double,
        lng: Double,
        radius: Int,
        pageSize: Int,
        pageNum: Int, callback: ((
            String?,
            Int?,
            Int?,
            List<PoiInfo>
        ) -> Unit)? = null,

        ) {
        val latlng = LatLng(lat, lng)
        val option = ReverseGeoCodeOption()
            .location(latlng)
            .newVersion(1)
            .radius(radius)
            .pageSize(pageSize)
            .pageNum(pageNum)
        // This replaces any earlier callback. If a second request is made before the first one
        // answers, both results go to the newer callback.
        reverseCallback = callback
        mGeoSearch.reverseGeoCode(option)
    }

    fun searchInCity(
        cityName: String,
        key: String,
        pageCapacity: Int,
        pageNum: Int,
        callback: ((List<PoiInfo>) -> Unit)? = null,

        ) {
        // cityLimit(true) keeps matches inside cityName, while pageNum and pageCapacity choose
        // which page is returned and how many results it holds.
        val citySearchOption =
            PoiCitySearchOption()
                .city(cityName)
                .keyword(key)
                .pageNum(pageNum)
                .pageCapacity(pageCapacity)
                .cityLimit(true)
        // Set directly on the option object, this field asks for address data to be returned with
        // each POI.
        citySearchOption.mIsReturnAddr = true
        poiCallback = callback
        mPoiSearch.searchInCity(citySearchOption)
    }


    override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
    }

    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
        Log.e(
            "QYF_County",
            "onGetReverseGeoCodeResult: ${result?.addressDetail?.countryCode}"
        )
        // A null result or any error code reports a null city, -1 for adcode and country code, and
        // an empty list. Callers can check for -1 to detect failure.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            reverseCallback?.invoke(null, -1, -1, listOf())
            return
        }
        // On success, the city, adcode and country code come from addressDetail, and they are
        // passed along with the result's POI list.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            reverseCallback?.invoke(
                result.addressDetail.city,
                result.addressDetail.adcode,
                result.addressDetail.countryCode,
                result.poiList
            )
            return
        }
        reverseCallback?.invoke(
            result.addressDetail.city,
            result.adcode,
            result.addressDetail.countryCode,
            listOf()
        )

    }

    override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {
    }

    override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult?) {
    }

    override fun onGetPoiResult(poiResult: PoiResult?) {
        // A missing result or RESULT_NOT_FOUND gives an empty list, and so does any other error
        // below. Callers therefore cannot tell "no matches" apart from a failed search.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            poiCallback?.invoke(listOf())
            return
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            poiCallback?.invoke(poiResult.allPoi)
            return
        }
        poiCallback?.invoke(listOf())
    }

    override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {
    }

    private val mGeoSearch
        get() = geoCoderLazy.value
    private val mPoiSearch
        get() = poiSearchLazy.value
}
