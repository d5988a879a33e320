/*
 * Gives overridable defaults for the filter-list request path and error message text.
 */
package com.ralrevel.adv_filter

interface FilterApiConfig {

    /**
     * 筛选条件列表接口地址
     */
    fun getConfigUrl(): String {
        return "api/v290/util/car_search/config"
    }

    /**
     * 默认错误提示文本
     */
    fun getErrorMessage(): String {
        return "网络请求错误"
    }
}
