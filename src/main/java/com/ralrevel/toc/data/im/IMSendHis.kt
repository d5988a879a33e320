/*
 * Names the columns of an im_send_his table, defines integer type codes, and holds one history
 * record of user id, info id, optional sub-info id and type.
 */
package com.ralrevel.toc.data.im

const val COL_ID = "id"
const val IM_SEND_HIS_TABLE = "im_send_his"
const val COL_USER_ID = "common_id"
const val COL_INFO_ID = "info_id"
const val COL_SUB_INFO_ID = "sub_info_id"
const val COL_LAST_TIME = "last_send_time"
const val COL_TYPE = "type"
const val TYPE_CAR = 0
const val TYPE_NEW_CAR = 1
//低价购车通话
const val TYPE_LOW_PRICE_NEW_CAR = 4
const val TYPE_VIDEO = 5
// 卖车通话记录
const val TYPE_DEALER = 6
const val TYPE_SHOP_RECOMMEND = 7
class IMSendHis(val userId: String, val infoId: String, val subInfo: String?, val type: Int = 0) {
    /**
     * Builds a record with no sub-info id by passing null to the primary constructor.
     */
    constructor(userId: String, infoId: String, type: Int = 0) : this(userId, infoId, null, type)
}
