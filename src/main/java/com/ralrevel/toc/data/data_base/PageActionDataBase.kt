package com.ralrevel.toc.data.data_base

class PageActionDataBase(
    val identify: String?,
    //文章 ID
    val infoId: String,
    //二手车 index 为 0 ； 新车 index 为 1
    val type: Int = TYPE_CAR,
    //行为
    val action: Int = ACTION_CAR_TOP_POP
) {
    /**
     * For rows not yet stored: passes null for identify and keeps the same defaults.
     */
    constructor (infoId: String, type: Int = TYPE_CAR, action: Int = ACTION_CAR_TOP_POP) : this(null, infoId, type, action)
}
