/*
 * Base for rank entries; subclasses override all three properties with JSON-annotated ones.
 */
package com.ralrevel.toc.data.home_v2

open class HomeRank(
    open val seriesId: String?, open val seriesName: String?, open val seriesImg: String?
)
