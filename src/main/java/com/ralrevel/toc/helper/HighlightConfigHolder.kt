/*
 * Supplies highlight configuration as a list of TwoInfo, reading it from LightSpotConfigCache
 * through CacheHelper and requesting util/car/highlight_config only when that yields nothing.
 * loadConfigs runs on a background thread via doAsync; resolveConfigs creates the cache and fills
 * highlightConfigs, then requestConfigs replaces highlightConfigs and writes the cache on success.
 * The callback gets null on any failure.
 */
package com.ralrevel.toc.helper

import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.LightSpotInfo
import com.privetor.data.TwoInfo
import com.ralrevel.toc.data.cache.ICache
import com.ralrevel.toc.data.cache.LightSpotConfigCache
import org.jetbrains.anko.doAsync

/**
 * 亮点配置持有与加载工具。
 *
 *
 * 调用 `util/car/highlight_config` 获取亮点配置，映射为 [TwoInfo]，并在成功后写入缓存。
 * 调用方式：Java 侧使用 `HighlightConfigHolder.loadConfigs(cb)`；本地已有配置时直接回调，否则请求接口。
 */
object HighlightConfigHolder {

    /**
     * Created lazily in resolveConfigs, which always runs before requestConfigs within
     * loadConfigs, so the cache write there finds it set.
     */
    private var cache: ICache<ArrayList<TwoInfo>>? = null
    var highlightConfigs: ArrayList<TwoInfo> = arrayListOf()

    @JvmStatic
    fun loadConfigs(callback: ((ArrayList<TwoInfo>?) -> Unit)? = null) {
        doAsync {
            val configs = resolveConfigs()
            // An empty result triggers a network request; a non-empty one goes to the callback
            // directly on the doAsync thread.
            if (configs.isEmpty()) {
                requestConfigs { fetched -> callback?.invoke(fetched) }
                return@doAsync
            }
            callback?.invoke(configs)
        }
    }

    /**
     * 预加载亮点配置。
     */
    @JvmStatic
    @JvmOverloads
    fun preload() {
        loadConfigs()
    }

    /**
     * 解析并获取当前可用的亮点配置。
     */
    @JvmStatic
    private fun resolveConfigs(): ArrayList<TwoInfo> {
        if (cache == null) {
            cache = LightSpotConfigCache()
        }
        // Falls back to an empty list when CacheHelper.getCachedOrNull returns null, so
        // highlightConfigs is never null here.
        highlightConfigs = CacheHelper.getCachedOrNull(highlightConfigs, cache!!)
            ?: arrayListOf()
        return highlightConfigs
    }

    /**
     * 从远端请求亮点配置并尝试写入缓存。
     */
    @JvmStatic
    private fun requestConfigs(callback: (ArrayList<TwoInfo>?) -> Unit) {
        HttpClient.fromObject(this)
            .params(ApiClient.defaultParams())
            .url("util/car/highlight_config")
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<LightSpotInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<LightSpotInfo>?) {
                    if (!HttpClient.isSuccess(info)) {
                        callback.invoke(null)
                        return
                    }
                    val data = info!!.data
                    if (data == null) {
                        callback.invoke(null)
                        return
                    }
                    val sourceList: List<LightSpotInfo.ListInfo>? = data.list
                    // A missing or empty list reports null and leaves highlightConfigs and the
                    // cache unchanged.
                    if (sourceList.isNullOrEmpty()) {
                        callback.invoke(null)
                        return
                    }
                    val mapped = ArrayList<TwoInfo>()
                    for (config in sourceList) {
                        // Each entry maps name then id into TwoInfo; two entries give a
                        // two-element list in the same order.
                        mapped.add(TwoInfo(config.name, config.id))
                    }
                    highlightConfigs = mapped
                    cache?.let { CacheHelper.putCache(mapped, it) }
                    callback.invoke(mapped)
                }

                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    callback.invoke(null)
                }
            })
    }
}
