/*
 * Supplies car-level entries to the cache contract under the key carLevel, loading them through
 * the DataLoader instance for this context.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarLevelCache(val context: Context) : ICache<ArrayList<TwoInfo>> {
    /**
     * Reads all_series_level; a null anywhere along the chain gives -1.
     */
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.all_series_level ?: -1

    override fun getCacheKey(): String = "carLevel"

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = DataLoader.getInstance(context).loadCarLevel() as ArrayList<TwoInfo>?
}
