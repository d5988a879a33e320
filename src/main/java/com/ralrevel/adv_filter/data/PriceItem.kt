/*
 * A slider with fixed settings: 0 to 50 in steps of 1, marks every 10, no decimals.
 */
package com.ralrevel.adv_filter.data

class PriceItem : SliderItem {
    constructor(source: FilterItem) : super(
        source,
        start = 0f,
        end = 50f,
        step = 1f,
        showStep = 10f,
        decimals = 0,
        unit = "万"
    )
}
