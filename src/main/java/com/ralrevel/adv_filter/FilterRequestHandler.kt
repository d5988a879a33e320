/*
 * Declares the host callbacks: brand and city loaders that report a nullable string through
 * result, show and dismiss hooks, and a layout id.
 */
package com.ralrevel.adv_filter

import androidx.annotation.LayoutRes

interface FilterRequestHandler {

    /**
     *  加载品牌数据列表
     */
    fun loadBrands(brandExtra: BrandExtra, result: (data: String?) -> Unit)

    /**
     *  加载城市数据列表
     */
    fun loadCities(cityExtra: CityExtra, result: (data: String?) -> Unit)

    fun onShow()

    fun onDismiss()

    @LayoutRes
    fun getLayoutId(): Int
}
