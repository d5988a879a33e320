/*
 * Builds the request for a dealer's paged video list and keeps one provider per parameter
 * combination in a companion map. getOrCreate returns the cached provider or makes a new one with
 * pageSize set to limit, and invalidate removes it under the same key. The base class's
 * loadVideoList calls buildRequest for each page it fetches.
 */
package com.ralrevel.toc.module.video.list

import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.DataUtil
import com.privetor.util.AppUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.CurrentUser

/**
 * 经销商视频列表数据提供者
 */
class DealerVideoProvider private constructor(
        val dealerId: String,
        val isHome: Int,
        val city: Int,
        val limit: Int,
        val isHomeMiddleVideo: Int
) : VideoListProvider() {

    override fun buildRequest(): HttpClient.RequestBuilder {
        val params = HashMap<String, String>()
        // When isHomeMiddleVideo is 1, the first request asks for page 2 instead of page 1.
        // Because page is changed here, later loads continue from 3, and a refresh, which resets
        // page to 1, skips page 1 again.
        if (page == 1 && isHomeMiddleVideo == 1) {
            page += 1
        }
        params["page"] = page.toString()
        params[KEY_DEALER_ID] = dealerId
        params[KEY_IS_HOME] = isHome.toString()
        params["city"] = city.toString()
        params[KEY_PAGE_SIZE] = limit.toString()
        params["tel"] = CurrentUser.userName
        params["device_id"] = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, Car300Application.getInstance())
        // The sign is computed from the map as filled so far, so the default params added below
        // are not part of it.
        params["sign"] = DataUtil.getSignText(Car300Application.getInstance(), params)
        return HttpClient.getBuilder(this)
                .addParams(params)
                .addParams(ApiClient.defaultParams())
                .url("video_car/list")
    }

    override fun invalidate() {
        // This must match the key built in getOrCreate, or the entry stays cached. With dealerId
        // "7", isHome 1, city 0, limit 20 and isHomeMiddleVideo 0 the key is "710200".
        val key = dealerId + isHome + city + limit + isHomeMiddleVideo
        if (instances.containsKey(key)) instances.remove(key)
    }

    companion object {
        const val KEY_DEALER_ID = "dealer_id"
        const val KEY_IS_HOME = "is_home"
        const val KEY_CITY_ID = "city_id"
        const val KEY_PAGE_SIZE = "page_size"
        const val KEY_IS_HOME_MIDDLE_VIDEO = "is_home_middle_video"

        private val instances = HashMap<String, DealerVideoProvider>()
        /**
         * @return 按参数组合缓存的实例
         */
        fun getOrCreate(dealerId: String = "0", isHome: Int = 0, city: Int = 0, limit: Int = 20, isHomeMiddleVideo: Int = 0): DealerVideoProvider {
            val key = dealerId + isHome + city + limit + isHomeMiddleVideo
            if (instances.containsKey(key)) {
                return instances[key]!!
            }
            return DealerVideoProvider(dealerId, isHome, city, limit, isHomeMiddleVideo).apply {
                // Setting pageSize to limit makes the base class's end-of-list check compare
                // against the page size actually requested.
                pageSize = limit
                instances[key] = this
            }
        }
    }
}
