/*
 * Supplies the car-color list to the cache contract, with its version taken from the online
 * car_color cache entry.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarColorCache(val context: Context) : ICache<ArrayList<TwoInfo>> {
    /**
     * Returns -1 when the online info, its cache_version or the car_color value is null.
     */
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.car_color ?: -1

    override fun getCacheKey(): String = "carColor"

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = DataLoader.getInstance(context).loadCarColor() as ArrayList<TwoInfo>?
}
