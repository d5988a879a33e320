/*
 * Holds one order list entry as Strings; not a data class, so it has no generated equals or copy.
 */
package com.ralrevel.toc.module.xiaoju_oil.bean

import androidx.annotation.Keep

@Keep
class XiaoJuOrderInfo(
    // 订单号
    val orderId: String,
    // 订单状态
    val orderStatus: String,
    // 交易时间
    val payTime: String,
    // 更新时间
    val updateTime: String,
    // 交易金额
    val realMoney: String,
    // 交易商户
    val storeName: String
)
