/*
 * Supplies car-source entries to the cache contract under the key carSource, loading them through
 * DataLoader.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarSourceCache(val context: Context) : ICache<ArrayList<TwoInfo>> {
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.car_source ?: -1

    override fun getCacheKey(): String = "carSource"

    /**
     * The loader's result is cast to a nullable ArrayList, so a null load passes through as null.
     */
    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = DataLoader.getInstance(context).loadCarSource() as ArrayList<TwoInfo>?
}
