/*
 * Models one order as mutable string fields that default to empty, plus a nested data object.
 */
package com.ralrevel.toc.data.vin

data class VinOrderBean(
    var order_id: String = "",
    var model_name: String = "",
    var vin: String = "",
    var price: String = "",
    var status: String = "",
    var data: VinOrderInnerBean,
    var update_time: String = "",
    var stroke_color: String = "",
    var solid_color: String = "",
    var failed_reason: String = "",
)
