/*
 * Describes the country cache, keyed country and versioned by the online country entry.
 */
package com.ralrevel.toc.data.cache

import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CountryCache : ICache<ArrayList<TwoInfo>> {
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.country ?: -1

    override fun getCacheKey(): String = "country"

    /**
     * Always returns null, with no network fetch.
     */
    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = null
}
