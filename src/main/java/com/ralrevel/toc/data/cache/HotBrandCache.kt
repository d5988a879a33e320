/*
 * Supplies hot-brand info to the cache contract, versioned by the brand entry of the online info.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.BrandInfo
import com.privetor.data.DataLoader

class HotBrandCache(val context: Context) : ICache<ArrayList<BrandInfo>> {
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.brand ?: -1

    override fun getCacheKey(): String = "hotBrands"

    /**
     * Reads the loader's hotBrandInfos property; a null value stays null through the nullable
     * cast.
     */
    override fun getInfoFromWeb(): ArrayList<BrandInfo>? = DataLoader.getInstance(context).hotBrandInfos as ArrayList<BrandInfo>?
}
