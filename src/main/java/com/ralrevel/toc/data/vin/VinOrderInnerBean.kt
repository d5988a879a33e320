/*
 * Holds one record of brand, series and model ids and names plus text attributes, all defaulting
 * to 0 or empty so it can be built without arguments.
 */
package com.ralrevel.toc.data.vin

/**
 * As a data class with all-var properties, equality, copy and toString cover all sixteen fields,
 * and any field can be changed after construction.
 */
data class VinOrderInnerBean(
    var brand_id: Int = 0,
    var series_id: Int = 0,
    var model_id: Int = 0,
    var brand_name: String = "",
    var series_name: String = "",
    var model_name: String = "",
    var model_year: String = "",
    var model_price: String = "",
    var min_reg_year: String = "",
    var max_reg_year: String = "",
    var market_date: String = "",
    var stop_make_year: String = "",
    var discharge_standard: String = "",
    var fuel_type: String = "",
    var gear_type: String = "",
    var liter: String = ""
)
