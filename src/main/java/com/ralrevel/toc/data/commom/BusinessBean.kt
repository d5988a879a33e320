/*
 * Holds five strings about raised prices, special brands and special channels as one immutable
 * value.
 */
package com.ralrevel.toc.data.commom

data class BusinessBean(
    val raise_price_msg: String,
    val special_brand_dialog: String,
    val special_brand_top: String,
    val special_channel_price: String,
    val special_channel_info: String
)
