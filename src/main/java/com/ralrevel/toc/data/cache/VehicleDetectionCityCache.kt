/*
 * Caches the vehicle-detection city entry, a single object rather than a list, so
 * VehicleDetectionCityEntry must be Serializable to meet the ICache bound.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionApi
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionCityEntry

class VehicleDetectionCityCache(val context: Context) : ICache<VehicleDetectionCityEntry> {
    override fun getCacheNewVersion(): Long
            = DataLoader.getOnlineInfo()?.cache_version?.car_detection_city ?: -1

    override fun getCacheKey(): String = "cache_vehicle_detection_city"

    override fun getInfoFromWeb(): VehicleDetectionCityEntry? {
        // Hands the fetch to VehicleDetectionApi, passing this cache's context.
        return VehicleDetectionApi.getCityEntry(context)
    }
}
