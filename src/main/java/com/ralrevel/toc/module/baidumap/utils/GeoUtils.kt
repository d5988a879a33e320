/*
 * Turns Baidu POI results into app data. It matches a region code to a City, converts POIs into
 * AddressEntry values with their distance from a reference point, sorts POIs by that distance and
 * formats distances for display.
 */
package com.ralrevel.toc.module.baidumap.utils

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.utils.DistanceUtil
import com.ralrevel.toc.module.baidumap.bean.AddressEntry
import com.ralrevel.toc.module.vehicle_detection.bean.City

object GeoUtils {

  /**
   * Returns the first city in list order that has a code which is a prefix of mCityCode; for
   * example, code "3301" matches "330106". Cities with null or empty code lists are skipped, as
   * are empty codes, and a null or empty list gives null.
   */
  @JvmStatic  fun findCityByCode(mCityCode: String, list: List<City>?): City? {
        if (list == null || list.isEmpty()) {
            return null
        }
        list.forEach {
            val codes = it.cityCode
            if (codes.isNullOrEmpty()) {
                return@forEach
            }

            // a city matches when one of its codes is a prefix of the given code
            codes.forEach { code ->
                if (code.isNotEmpty() && code.length <= mCityCode.length &&
                    mCityCode.substring(0, code.length) == code
                ) {
                    return it
                }

            }

        }
        return null
    }

  /**
   * Every POI takes the given cityID, and its distance is measured from (lat, lon) to the POI's
   * own location.
   */
  @JvmStatic  fun toAddressEntries(
        datas: List<PoiInfo>,
        cityID: String,
        lat: Double,
        lon: Double
    ): List<AddressEntry> {
        return datas.asSequence().map {
            AddressEntry(
                cityID,
                it.name,
                it.address,
                distanceBetween(LatLng(lat, lon),
                    it.location),
                it.location.latitude,
                it.location.longitude)
        }.toList()
    }

  @JvmStatic  fun distanceBetween(p1LL: LatLng, p2LL: LatLng): Double {
        return DistanceUtil.getDistance(p1LL, p2LL)
    }

  /**
   * Values up to 1000 print as whole metres, for example 850.4 gives "850m". Larger values print
   * as kilometres with one decimal, for example 1530 gives "1.5km". NaN fails both tests and
   * reaches the last return.
   */
  @JvmStatic  fun formatDistance(distance: Double): String {
        if (distance <= 1000) {
            return "%.0fm".format(distance)
        } else if (distance > 1000) {
            return "%.1fkm".format(distance / 1000f)
        }
        return "${distance}m"
    }

  /**
   * Lists with zero or one element are returned unchanged. Longer lists are copied and sorted
   * nearest first, and the distances are recomputed on every comparison.
   */
  @JvmStatic  fun sortByDistance(pois: List<PoiInfo>, lat: Double, lon: Double): List<PoiInfo> {
        if (pois.isEmpty() || pois.size == 1) {
            return pois
        }
       val latlng = LatLng(lat, lon)
        return pois.asSequence().sortedWith(Comparator { p1, p2 ->
            compareValues(DistanceUtil.getDistance(p1.location, latlng),
                DistanceUtil.getDistance(p2.location, latlng))
        }
        ).toList()
    }

}
