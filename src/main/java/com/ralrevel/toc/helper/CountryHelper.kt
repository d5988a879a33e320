/*
 * Supplies the country list from memory or cache, and falls back to a network request.
 * withCountries runs on a background thread and asks getCountryList for the current list. It calls
 * requestCountries only when that list is empty. A successful request wraps each country name in a
 * TwoInfo, replaces the countries field and writes the list to the cache, so later calls avoid the
 * request. Every failure path passes null to the callback.
 */
package com.ralrevel.toc.helper

import app.network.ApiClient
import app.net.HttpClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.TwoInfo
import com.ralrevel.toc.data.cache.CountryCache
import com.ralrevel.toc.data.cache.CountryInfo
import com.ralrevel.toc.data.cache.ICache
import org.jetbrains.anko.doAsync

object CountryHelper {

    /**
     * This is a public mutable field, and both getCountryList and requestCountries overwrite it.
     */
    var countries: ArrayList<TwoInfo> = ArrayList()
    /**
     * The cache is created lazily in getCountryList. When requestCountries is reached through
     * withCountries, the cache already exists, so putCache runs.
     */
    private var cache: ICache<ArrayList<TwoInfo>>? = null

    @JvmStatic
    @JvmOverloads
    fun withCountries(callback: ((ArrayList<TwoInfo>?) -> Unit)? = null) {
        doAsync {
            val countries = getCountryList()
            // An empty result covers both an empty cache and a cached empty list, and either one
            // triggers a network request.
            if (countries.isEmpty()) {
                requestCountries { list -> callback?.invoke(list) }
            } else {
                // In this branch the callback runs on the doAsync background thread.
                callback?.invoke(countries)
            }
        }
    }

    @JvmStatic
    private fun getCountryList(): ArrayList<TwoInfo> {
        if (cache == null) {
            cache = CountryCache()
        }
        // If getCachedOrFetch returns null, the code uses an empty list, so the countries field is
        // never set to null here.
        val list = CacheHelper.getCachedOrFetch(countries, cache!!) ?: ArrayList()
        countries = list
        return list
    }

    @JvmStatic
    private fun requestCountries(callback: (ArrayList<TwoInfo>?) -> Unit) {
        HttpClient.fromObject(this)
                .params(ApiClient.defaultParams())
                .path("util/car/country")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<CountryInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<CountryInfo>?) {
                        if (!HttpClient.isSuccess(info)) {
                            callback(null)
                            return
                        }
                        val country = info!!.getData()
                        if (country == null) {
                            callback(null)
                            return
                        }
                        val countryNames = country.list
                        if (countryNames.isNullOrEmpty()) {
                            callback(null)
                            return
                        }
                        val result = ArrayList<TwoInfo>()
                        // Only the name is kept, and the second TwoInfo value is always null.
                        countryNames.forEach { result.add(TwoInfo(it, null)) }
                        countries = result
                        cache?.let { CacheHelper.putCache(result, it) }
                        callback(result)
                    }

                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        callback(null)
                    }
                })
    }
}
