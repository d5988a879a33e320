/*
 * Holds pricing data for a VIN report order; all fields are mutable and non-null.
 */
package com.ralrevel.toc.data.accident

data class AccidentVinBean(
    //"是否使用会员免费额度",
    var use_coupon: Boolean,
    //"原价",
    var price: Float,
    //"现价",
    var current_price: Float,
    //"fba报告对应的车系",
    var series_name: String,
)
