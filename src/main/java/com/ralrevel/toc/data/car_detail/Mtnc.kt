/*
 * Holds seven required strings with snake_case names and no defaults, so each must be supplied on
 * construction.
 */
package com.ralrevel.toc.data.car_detail

data class Mtnc(
    val btn_title: String,
    val price: String,
    val report_url: String,
    val show_type: String,
    val sub_title: String,
    val tips: String,
    val title: String
)
