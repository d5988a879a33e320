/*
 * Constants whose URI string embeds NAME, so both change together.
 */
package com.ralrevel.toc.module.myCar

/**
 * 违章查询页的路由名与地址
 */
object IllegalQueryRoutes {
    const val NAME = "illege_query"
    const val URI = "che300://open/native/$NAME"
}
