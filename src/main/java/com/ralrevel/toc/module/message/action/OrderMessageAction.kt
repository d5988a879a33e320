/*
 * Handles order messages by taking over navigation. interceptNavigation always returns true, so
 * the launcher returns before open. buildParams copies order fields from the message JSON before
 * building the base bundle. With a business type, a server check on whether the order is paying
 * routes the user to a web report, the order list, or the navigation activity with a toast. The
 * destination screens get the shared params bundle, which this code edits in place by adding flag
 * or url.
 */
package com.ralrevel.toc.module.message.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NaviActivity
import com.privetor.data.BaseModel
import com.privetor.data.message.MessageType
import com.privetor.util.JsonUtil
import com.privetor.util.PushRouter
import com.privetor.util.ToastUtils
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject

class OrderMessageAction : BaseMessageAction() {

    private var orderId: String = ""

    private var businessType: String = ""

    private var reportUrl: String = ""

    override fun buildParams(param: String, messageType: MessageType?): Bundle {
        orderId = JsonUtil.getString(param, "order_id")
        businessType = JsonUtil.getString(param, "business_type")
        reportUrl = JsonUtil.getString(param, "report_url") ?: ""
        return super.buildParams(param, messageType)
    }

    override fun interceptNavigation(context: Context): Boolean {
        // An empty business type skips the server check and opens the order list without a flag.
        if (businessType.isEmpty()) {
            openMyOrder(context, null)
        } else {
            checkPaying(context)
        }
        return true
    }


    private fun checkPaying(context: Context) {
        HttpClient.fromContext(context).url("api/lib/common_order/is_paying").post()
            .param("business_type", businessType)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .execute(object : HttpClient.HttpCallback<JsonObject?>() {
                override fun onSuccess(obj: JsonObject?) {
                    // A null body is handled like a network failure, with a toast and a fallback
                    // to the navigation activity.
                    if (obj == null) {
                        onFailed("网络开小差了，请检查网络！")
                        return
                    }
                    val baseOrderModel = BaseModel(obj.toString())
                    // A false status, or data that does not parse into OrderInfo, still opens the
                    // order list, flagged with the business type.
                    if (!baseOrderModel.status) {
                        openMyOrder(context, businessType)
                        return
                    }
                    val orderInfo = JsonUtil.parseObject(
                        baseOrderModel.data,
                        Order2PayAction.OrderInfo::class.java
                    ) as? Order2PayAction.OrderInfo

                    if (orderInfo != null) {
                        dispatchOrder(context, orderInfo)
                    } else {
                        openMyOrder(context, businessType)
                    }
                }

                override fun onFailed(msg: String?) {
                    showToast(context, msg)
                    openNavi(context)
                }
            })
    }

    private fun openMyOrder(context: Context, flag: String?) {
        val intent = Intent(context, MyOrderActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The flag is written into the shared params bundle, so the extras copied on the next line
        // carry it.
        flag?.run {
            getParams()?.putString("flag", flag)
        }
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openWebView(context: Context, url: String?) {
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        getParams()?.putString("url", url)
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun dispatchOrder(context: Context, order: Order2PayAction.OrderInfo) {
        // Any isPaying other than 3 opens the report_url from the server reply, not the one read
        // from the message, in a web view when it is non-empty, and otherwise opens the order
        // list. A value of 3 shows a toast and goes to the navigation activity.
        if (order.isPaying != 3) {
            val reportUrl = order.report_url
            if (!reportUrl.isNullOrEmpty()) {
                openWebView(context, reportUrl)
            } else {
                openMyOrder(context, businessType)
            }
        } else {
            showToast(context, "订单已删除")
            openNavi(context)

        }
    }

    private fun openNavi(context: Context) {
        // Nothing opens when the navigation activity is already visible, so the user stays where
        // they are.
        if (!PushRouter.isNaviActivityVisible()) {
            val intent = Intent(context, NaviActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

        }
    }

    private fun showToast(context: Context, message: String?) {
        // A null message, for example from a failure without text, shows nothing.
        if (message != null)
            ToastUtils.showToastText(context, message)
    }

}
