package com.ralrevel.toc.data.accident

/**
 * Only failed_reason, requery_status and expired_tips may be null.
 */
data class AccidentOrderListBean(
    //"订单id",
    var order_id: String,
    //"车型",
    var series_name: String,
    //"VIN码",
    var vin: String,
    //"发动机号",
    var engine_no: String,
    //"车牌号",
    var car_no: String,
    //"身份证号",
    var id_no: String,
    //"价格",
    var price: String,
    //"更新时间",
    var update_time: String,
    var alipay_callback: String,
    //"报告产品类型名称",
    var product_name: String,
    //"报告产品类型描述",
    var product_desc: String,
    //"报告下载链接"
    var report_url: String,
    var status: Int,
    // 状态对应的描边色
    var stroke_color: String,
    //状态对应的底票色
    var solid_color: String,
    //查询失败/报告异常的原因文案，非失败/异常状态为空
    var failed_reason: String?,
    //重新查询的状态文案
    var requery_status: String?,
    var is_expired: Int = 0, //1:是 0：否
    var expired_tips: String?,
) {
    /**
     * Only the exact value 1 counts as expired, so 0, the default, and any other code all read as
     * not expired.
     */
    val isExpired
        get() = is_expired == 1
}
