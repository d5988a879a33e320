/*
 * Immutable data holder for one order's full details, with money amounts, times and status all
 * kept as Strings.
 */
package com.ralrevel.toc.module.xiaoju_oil.bean

import androidx.annotation.Keep

@Keep
data class XiaoJuOrderDetailInfo(
    // 城市名称
    val cityName: String,
    // 枪编码
    val gunNo: String,
    // 项目名称
    val itemName: String,
    // 订单编号
    val orderNo: String,
    // 订单状态
    val orderStatus: String,
    // 支付时间
    val payTime: String,
    // 退款时间
    val refundTime: String,
    // 退款手机号
    val refundTel: String,
    // 支付方式
    val payType: String,
    // 实付金额
    val realMoney: String,
    // 油站名称
    val storeName: String,
    // 订单金额
    val totalMoney: String
)
