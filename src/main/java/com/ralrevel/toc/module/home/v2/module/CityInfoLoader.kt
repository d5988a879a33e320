/*
 * Resolves the home screen's current city by name and fills a CityInfo with the city id and
 * province details looked up through Data.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import app.extensions.StringUtil

import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader

object CityInfoLoader {

/**
 * 加载当前城市信息：优先取已保存的城市名，其次取初始城市，都为空时为"全国"
 */
fun loadCityInfo(context: Context): CityInfo = with(context) {
    val loader = DataLoader.getInstance(this)
    var cityName = loader.load(this, "HomeLeftTopCityName", "")
    if (StringUtil.isEmptyText(cityName)) cityName = loader.initCity
    if (StringUtil.isEmptyText(cityName)) cityName = "全国"
    // Writing the resolved name back means a later call finds it on the first lookup instead of
    // falling back again.
    loader.save(this, "HomeLeftTopCityName", cityName)
    val cityInfo = CityInfo()
    cityInfo.cityName = cityName
    cityInfo.id = Data.getCityID(cityName)
    cityInfo.provinceName = Data.getCityProvinceName(cityInfo.id)
    cityInfo.provinceId = Data.getProvId(cityName)
    cityInfo
}
}
