/*
 * Combines the API defaults and the request callbacks into one configuration type, with string
 * constants for filter types and a default implementation whose methods do nothing.
 */
package com.ralrevel.adv_filter

import androidx.annotation.LayoutRes

interface FilterConfig : FilterApiConfig, FilterRequestHandler {

    /**
     * These loaders never invoke result, so a caller waiting for data from this default gets no
     * callback.
     */
    open class DefaultFilterConfig : FilterConfig {
        @LayoutRes
        override fun getLayoutId(): Int = R.layout.error

        override fun loadCities(cityExtra: CityExtra, result: (data: String?) -> Unit) {
        }

        override fun loadBrands(brandExtra: BrandExtra, result: (data: String?) -> Unit) {
        }

        override fun onShow() {
        }

        override fun onDismiss() {
        }
    }

    // 筛选类型取值
    companion object {
        const val TYPE_1 = "1"

        const val TYPE_2 = "2"

        const val TYPE_3 = "3"

        const val TYPE_4 = "4"

        const val TYPE_5 = "5"

        const val TYPE_6 = "6"
    }

}
