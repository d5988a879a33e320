/*
 * Groups the brand, oil-type and sort option lists with one default oil-type option.
 */
package com.ralrevel.toc.module.find.bean

import androidx.annotation.Keep

@Keep
data class XiaoJuOilConfigBean(
    val oil_brand: List<OptionItem>,
    val oil_type: List<OptionItem>,
    val sort_type: List<OptionItem>,
    val oil_type_default : OptionItem
)
