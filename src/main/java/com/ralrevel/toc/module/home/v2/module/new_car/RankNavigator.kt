/*
 * Opens the floor-price H5 page for a ranked series from the home modules, and selects the
 * complaint tab for LeseRank entries.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.content.Context
import android.content.Intent

import com.ralrevel.toc.data.home_v2.HomePickCar
import com.ralrevel.toc.data.home_v2.HomeRank
import com.ralrevel.toc.helper.WebLinkHelper

/**
 * 公共[HomeRank]跳转统一入口
 */
fun openSeries(context: Context, rank: HomeRank) {
    Intent().apply {
        // Other HomeRank types set no h5_tab extra.
        if (rank is HomePickCar.LeseRank) {
            putExtra("h5_tab", "complaint")
        }
    }.apply {
        putExtra("series", rank.seriesId)
        putExtra("series_name", rank.seriesName)
        putExtra("last_class_name", "HomeFragment")
        WebLinkHelper.openFloorPriceH5(context, this)
    }
}
