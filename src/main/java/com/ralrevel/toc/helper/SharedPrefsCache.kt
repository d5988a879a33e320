/*
 * Stores and reads arbitrary objects in preferences as JSON strings keyed by name. A null context
 * makes reads return null and writes do nothing.
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.extensions.PrefUtil
import app.extensions.fromJson

import app.extensions.toJson


object SharedPrefsCache {

    const val KEY_SELL_CAR_CITY_DIST = "sell_car_city_dist"

    /**
     * Returns null when the context is null or no string is stored under the key. Otherwise the
     * stored string is parsed into clazz.
     */
    fun <T> read(context: Context?, key: String, clazz: Class<T>): T? {
        val data = context?.let { PrefUtil.getString(it, key) }
        return data?.fromJson(clazz)
    }

    fun write(context: Context?, key: String, info: Any) {
        if (context != null) {
            PrefUtil.putString(context, key, info.toJson())
        }
    }
}
