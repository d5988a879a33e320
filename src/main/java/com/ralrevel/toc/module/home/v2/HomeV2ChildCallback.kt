/*
 * Contract for the child fragments of the home v2 screen that receive home data, banner, city,
 * loading state, retry and refresh; banner and loading default to doing nothing.
 */
package com.ralrevel.toc.module.home.v2

import com.privetor.data.CityInfo
import com.privetor.data.banner.BannerInfo
import com.ralrevel.toc.data.home_v2.HomeV2Info

//home_v2的子Fragment，才能接收回调
interface HomeV2ChildCallback {
    fun showHomeInfo(homeInfo: HomeV2Info)
    fun showBanner(banner: BannerInfo?){}
    fun showCity(cityInfo: CityInfo)

    fun setLoading(loading: Boolean) {

    }

    fun onRetry()
    fun onRefresh()
}
