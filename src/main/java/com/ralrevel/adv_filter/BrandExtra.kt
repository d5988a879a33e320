/*
 * Holds the selection flag and optional name passed to loadBrands.
 */
package com.ralrevel.adv_filter

class BrandExtra(
    val isSelected: Boolean,
    val name: String?,
)
