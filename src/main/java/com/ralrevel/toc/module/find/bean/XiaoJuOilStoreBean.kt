/*
 * Describes one store entry with its name, logo, address and labels, while prices and distance are
 * plain strings rather than numbers.
 */
package com.ralrevel.toc.module.find.bean

import androidx.annotation.Keep

@Keep
data class XiaoJuOilStoreBean(
    val address: String,
    val cityPrice: String,
    val distance: String,
    val huiLabels: String,
    val storeId: String,
    val storeLogo: String,
    val storeName: String,
    val storePrice: String
)
