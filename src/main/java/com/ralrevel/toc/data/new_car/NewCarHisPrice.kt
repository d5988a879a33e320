/*
 * A nullable list of per-series price entries, in which every field may be null.
 */
package com.ralrevel.toc.data.new_car

/** Floor prices of the new-car series the user looked at (util/series/pic_price). */
class NewCarHisPrice(val list: List<PriceInfo>?) {
    class PriceInfo(
        val seriesId: String?,
        val seriesName: String?,
        val seriesPic: String?,
        val priceRangeText: String?
    )
}
