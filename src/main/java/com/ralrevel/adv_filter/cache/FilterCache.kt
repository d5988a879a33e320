/*
 * Caches filter configurations per type. fetchFilters reads the cached JSON text unless forced and
 * parses it, returning it when it is non-empty. Otherwise it requests the configured URL with the
 * type as module_type, parses the response data and saves that raw text back to the cache when
 * parsing succeeds. readCache and writeCache run on the IO dispatcher and turn I/O errors into a
 * miss or a no-op. loadAllTypes force-refreshes several types in turn, and the companion builds
 * instances and a fixed price option list.
 */
package com.ralrevel.adv_filter.cache

import android.content.Context
import android.widget.Toast

import com.privetor.retrofit.RetrofitManager
import com.privetor.retrofit.getCall

import com.ralrevel.adv_filter.FilterApiConfig
import com.ralrevel.adv_filter.data.ApiResponse
import com.ralrevel.adv_filter.data.EnumFilterItem
import com.ralrevel.adv_filter.data.EnumFilterItem.EnumOption
import com.ralrevel.adv_filter.data.FilterItem

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.await

/**
 * 筛选项缓存管理类
 */
class FilterCache private constructor(
    val context: Context,
    val config: FilterApiConfig
)  {

    /**
     * Each type gets its own file in the app cache directory, with the type string placed directly
     * in the file name.
     */
    private fun buildCacheFile(type: String) = File(context.getCacheDir(), "adv_filter_cache_$type")

    /**
     * Returns null only when the JSON is malformed or has no "configs" array. Entries that
     * FilterItem.parse rejects or that fail isValid are dropped, so the result can be an empty
     * list.
     */
    private fun parseFilters(text: String?): List<FilterItem>? = try {
        val json = JSONObject(text)
        val list = mutableListOf<FilterItem>()
        val configs = json.getJSONArray("configs")
        for (i in 0 until configs.length()) {
            val itemJson = configs.getJSONObject(i)
            val item = FilterItem.parse(itemJson)
            item?.takeIf { it.isValid() }?.let { list.add(it) }
        }
        list
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }

    suspend fun fetchFilters(
        type: String,
        showToast: Boolean,
        force: Boolean,
    ): List<FilterItem>? {

        // Toasts appear only when showToast is set, and a null or blank message falls back to the
        // config's generic error text.
        fun showError(msg: String?) {
            if (showToast) {
                val message = if (msg.isNullOrBlank()) config.getErrorMessage() else msg
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }


        // 非强制刷新时先读缓存，缓存有数据则直接返回
        val cache = if (force) null else readCache(type)
        val cacheFilters = cache?.let { parseFilters(it) }
        // An empty parsed cache counts as a miss, so the code falls through to the network
        // request.
        if (!cacheFilters.isNullOrEmpty()) return cacheFilters

        // awaitBody turns any request failure into null, so ApiResponse decides success from a
        // possibly null body.
        val result = RetrofitManager.CallProvider(config.getConfigUrl())
            .addParams("module_type", type)
            .getCall().awaitBody()
        val apiResponse = ApiResponse(result)
        if (!apiResponse.success) {
            showError(apiResponse.message)
            return null
        }

        val data = apiResponse.data
        val filters = parseFilters(data)
        // The cache is written only after a successful parse, so a malformed response never
        // overwrites the previous copy. An empty list is still written, but later reads treat it
        // as a miss.
        if (filters == null) {
            showError("数据解析失败")
        } else {
            writeCache(type,data)
        }
        return filters
    }

    private suspend fun readCache(type: String): String? {
        return withContext(Dispatchers.IO) {
            val file = buildCacheFile(type)
            // A missing file on first use raises FileNotFoundException, an IOException, and so
            // reads as null.
            try {
                file.bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                null
            }
        }
    }

    private suspend fun writeCache(type: String, data: String?) {
        val text = data ?: return
        withContext(Dispatchers.IO) {
            val file = buildCacheFile(type)
            try {
                file.bufferedWriter().use { it.write(text) }
            } catch (e: IOException) {
                // 写缓存失败时忽略
            }
        }
    }

    fun loadAllTypes(type: Array<String>,callback: (Boolean) -> Unit) {
        // Fetches run one after another with force=true and no toasts. The callback is invoked
        // from the launched coroutine, not the caller's thread. For example, 3 types with 2
        // successes gives count 2 and callback(false), while an empty array gives 0 == 0 and
        // callback(true).
        GlobalScope.launch {
            val count = type
                .map { fetchFilters(it,false,true) }
                .count { it != null }
            callback(type.size == count)
        }
    }

    companion object {

        /**
         * Every Throwable from await is printed and mapped to null, so a failed call looks like a
         * null body.
         */
        suspend fun Call<String?>.awaitBody(): String? {
            return try {
                this.await()
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        fun create(context: Context, config: FilterApiConfig): FilterCache = FilterCache(context,config)

        /**
         * 构建价格筛选配置
         */
        fun buildFilterOptions(type: String,price: FilterItem): EnumFilterItem {
            // 价格选项
            val priceOptions = mutableListOf(
                EnumOption("不限", ""),
                EnumOption("3万以下", "0-3"),
                EnumOption("3-5万", "3-5"),
                EnumOption("5-10万", "5-10"),
                EnumOption("10-15万", "10-15"),
                EnumOption("15-20万", "15-20"),
                EnumOption("20-30万", "20-30"),
                EnumOption("30-40万", "30-40"),
                EnumOption("40万以上", "40-")
            )
            // Types "2" and "3" replace the default brackets with a set that splits 20-30 into two
            // ranges. All other types keep the list above.
            if (type == "2" || type == "3") {
                priceOptions.clear()
                priceOptions.add(EnumOption("不限", ""))
                priceOptions.add(EnumOption("5万以下", "0-5"))
                priceOptions.add(EnumOption("5-10万", "5-10"))
                priceOptions.add(EnumOption("10-15万", "10-15"))
                priceOptions.add(EnumOption("15-20万", "15-20"))
                priceOptions.add(EnumOption("20-25万", "20-25"))
                priceOptions.add(EnumOption("25-30万", "25-30"))
                priceOptions.add(EnumOption("30-40万", "30-40"))
                priceOptions.add(EnumOption("40万以上", "40-"))
            }

            return EnumFilterItem(price, "", priceOptions)
        }
    }
}
