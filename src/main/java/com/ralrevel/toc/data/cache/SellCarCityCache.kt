/*
 * Supplies the sell-enabled city list to the cache contract, versioned by the online sell_car_city
 * entry.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader

class SellCarCityCache(val context: Context) : ICache<ArrayList<CityInfo>> {
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.sell_car_city ?: -1

    override fun getCacheKey(): String = "sellCarCitys"

    override fun getInfoFromWeb(): ArrayList<CityInfo>? {
        // The data field of sellEnabledCityList is cast unchecked to ArrayList<CityInfo>; a null
        // data field yields null.
        @Suppress("UNCHECKED_CAST")
        return DataLoader.getInstance(context).sellEnabledCityList.data as ArrayList<CityInfo>?
    }
}
