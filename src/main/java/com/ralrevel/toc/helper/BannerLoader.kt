/*
 * Requests banner configuration from the common/banners endpoint and hands the parsed BannerInfo
 * to a success callback, sending every failure path to an optional fallback; loadBanners is the
 * same call with no fallback.
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import java.util.HashMap

/**
 * 轮播图配置加载工具。
 *
 *
 * 调用 `common/banners` 接口获取轮播图配置，请求参数中没有 city 时按当前城市补充 city / prov。
 */
object BannerLoader {

    /**
     * 加载轮播图配置，失败或无数据时调用 [fallback] 交给调用方自行处理。
     *
     * @param context 任意 Context
     * @param params 请求参数，缺少 city 时会自动补充 city / prov。
     * @param success 成功回调
     * @param fallback 网络/解析失败或无数据时的回调，可为空
     */
    @JvmStatic
    fun loadBannersWithFallback(
        context: Context?,
        params: HashMap<String, String>,
        success: (BannerInfo) -> Unit,
        fallback: (() -> Unit)? = null
    ) {
        // Writes city and prov from DataLoader's initCity into the caller's own map, so the passed
        // HashMap is changed; a map that already has city gets no prov added.
        if (!params.containsKey("city")) {
            val instance = DataLoader.getInstance(context)
            val currentCity = instance.initCity
            params["city"] = Data.getCityID(currentCity).toString()
            params["prov"] = Data.getProvId(currentCity).toString()
        }
        HttpClient.fromContext(context)
            .url("common/banners")
            .params(params)
            .params(ApiClient.defaultParams())
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<BannerInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<BannerInfo>?) {
                    // An unsuccessful response, a null data field and onFailed all end in
                    // fallback; with no fallback given they end silently and success is never
                    // called.
                    if (!HttpClient.isSuccess(info)) {
                        fallback?.invoke()
                        return
                    }
                    // The !! relies on isSuccess having rejected a null info.
                    val bannerInfo = info!!.data
                    if (bannerInfo == null) {
                        fallback?.invoke()
                    } else {
                        success(bannerInfo)
                    }
                }

                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    fallback?.invoke()
                }
            })
    }

    @JvmStatic
    fun loadBanners(
        context: Context?,
        params: HashMap<String, String>,
        success: (BannerInfo) -> Unit
    ) {
        loadBannersWithFallback(context, params, success)
    }
}
