/*
 * Routes a vehicle inspection notification to a screen. buildParams stores the order id and report
 * URL in fields. interceptNavigation, which must run after it, opens the MyOrderActivity list when
 * there is no order id and otherwise queries the order status. A successful query picks the detail
 * page, the web report or the list by status; a failed one shows a toast and opens NaviActivity if
 * needed.
 */
package com.ralrevel.toc.module.message.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.extensions.toastShort
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NaviActivity
import com.privetor.data.message.MessageType
import com.privetor.util.JsonUtil
import com.privetor.util.PushRouter
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionApi
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionOrderDetailActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity

/**
 * 个人中心 车辆检测通知
 */
class VehicleOrderMsgAction : ActivityMessageAction(VehicleDetectionOrderDetailActivity::class.java) {
    /**
     * Filled by buildParams; a null or empty value sends interceptNavigation to the order list
     * instead of a status query.
     */
    private var orderId: String? = ""
    private var reportUrl: String? = ""
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val params = super.buildParams(json, type)
        orderId = JsonUtil.getString(json, "order_id")
        reportUrl = JsonUtil.getString(json, "report_url")
        return params
    }

    override fun interceptNavigation(context: Context): Boolean {
        if (orderId.isNullOrEmpty()) {
            startMyOrder(context)
        } else {
            queryOrderStatus(context)
        }
        // true is returned at once, before the asynchronous status query has chosen a screen.
        return true
    }

    /**
     * 个人中心列表
     */
    private fun startMyOrder(context: Context) {
        val intent = Intent(context, MyOrderActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        getParams()?.putString("flag", "35")
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    /**
     * 详情页面
     */
    private fun startOrderDetail(context: Context) {
        val intent = Intent(context, VehicleDetectionOrderDetailActivity::class.java)
        getParams()?.putString("key_order_id", orderId)
        intent.putExtras(getParams())
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun startWebView(context: Context, url: String?) {
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        getParams()?.putString("url", url)
        intent.putExtras(getParams())
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * 查询订单状态
     */
    private fun queryOrderStatus(context: Context) {
        // Only the trailing callback acts: its success flag decides between routing by status and
        // showing info as a toast.
        VehicleDetectionApi.getOrderStatus(context, orderId.orEmpty(), {}) { isSuccess, info, data ->
            if (isSuccess) {
                // A missing status becomes an empty string and falls to else, which opens the
                // list. For example, "2" opens the detail page, and "4" with a URL opens the
                // report.
                when (JsonUtil.getString(data, "order_status") ?: "") {
                    "-1", "2" -> {
                        startOrderDetail(context)
                    }

                    "3" -> {
                        startOrderDetail(context)
                    }

                    "4" -> {
                        // The report URL comes from this response, not from the value saved by
                        // buildParams; an empty one falls back to the list.
                        val reportUrl = JsonUtil.getString(data, "report_url") ?: ""
                        if (reportUrl.isNotEmpty()) {
                            startWebView(context, reportUrl)
                        } else {
                            startMyOrder(context)
                        }
                    }

                    else -> {
                        startMyOrder(context)
                    }
                }
            } else {
                toastShort(context, info)
                // Opens NaviActivity only when PushRouter reports it as not visible.
                if (!PushRouter.isNaviActivityVisible()) {
                    val intent = Intent(context, NaviActivity::class.java)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            }
        }
    }
}
