/*
 * Carries the flags and optional name passed along with loadCities.
 */
package com.ralrevel.adv_filter

class CityExtra(
    val isShowAll: Boolean,
    val isHot: Boolean,
    val isNearby: Boolean,
    val name: String?,
)
