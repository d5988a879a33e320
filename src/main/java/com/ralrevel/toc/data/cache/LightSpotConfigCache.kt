/*
 * Describes the light-spot config cache, keyed lightSpotConfig and versioned by the online
 * highlight_config entry.
 */
package com.ralrevel.toc.data.cache

import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class LightSpotConfigCache : ICache<ArrayList<TwoInfo>> {
    override fun getCacheNewVersion(): Long
            = DataLoader.getOnlineInfo()?.cache_version?.highlight_config ?: -1

    override fun getCacheKey(): String = "lightSpotConfig"

    /**
     * Always returns null; nothing is fetched here.
     */
    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = null
}
