/*
 * Handles a message about an order awaiting payment: it asks the server about the order's paying
 * state and then opens the matching screen. buildParams copies order_id and business_type from the
 * message JSON into two fields. interceptNavigation later starts an asynchronous check that reads
 * those fields, so buildParams must run first. The reply is parsed into OrderInfo. A report URL
 * opens a web page, state 1 picks one of three payment screens by business type and payment
 * fields, state 2 opens the order list, and state 3 shows a toast and the navigation screen.
 * Request failures end in a toast and the navigation screen, while missing or unsupported input
 * ends in the order list.
 */
package com.ralrevel.toc.module.message.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity
import com.privetor.data.BaseModel
import com.privetor.data.accident_vehicle.AccindentOrderInfo
import com.privetor.data.assess.CarHistoryOrderInfo
import com.privetor.data.compQuery.CompQueryOrderInfo
import com.privetor.data.maintenance_query.MaintenanceQueryOrderInfo
import com.privetor.data.message.MessageType
import com.privetor.util.JsonUtil
import com.privetor.util.NaviStateUtil
import com.privetor.util.ToastUtils
import com.privetor.util.business.BusinessJumpHelper
import com.ralrevel.toc.application.AppLifecycleObserver
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.common_pay.CommonPayLauncher
import com.ralrevel.toc.module.compQuery.CompQueryActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import app.extensions.toastShort

import analytics.Track
import app.network.ApiClient
import app.net.HttpClient

class Order2PayAction : ActivityMessageAction(MyOrderActivity::class.java) {

    /**
     * Filled by buildParams and read by the HTTP callback and by most launchers; while it is still
     * empty, checkPayingStatus skips the request and opens the order list.
     */
    private var orderId: String = ""
    private var businessType: String = ""

    @Keep
    class OrderInfo {
        /**
         * Compared with the STATUS_ constants in handleOrderStatus; stays 0 when the key is
         * absent, which matches none of them.
         */
        @SerializedName("is_paying")
        var isPaying = 0

        @SerializedName("order_pay_info")
        var orderPayInfo: OrderPayInfo? = null
        var report_url: String? = null

        /**
         * Fields start as empty strings, but Gson can still store null when the JSON holds an
         * explicit null, so handlePayableOrder reads each one with a fallback.
         */
        @Keep
        class OrderPayInfo {
            var business_type: String = ""
            @SerializedName("model_name")
            var modelName: String = ""
            var order_id: String = ""
            var params: String = ""
            var price: String = ""
            var vin: String = ""
            var zhuge_key: String = ""
            var zhuge_value: String = ""
            var series_id: String = ""
            var brand_id: String = ""
        }
    }

    /**
     * Returns the base bundle unchanged and only records the two ids needed by the later check.
     */
    override fun buildParams(json: String, type: MessageType?): Bundle {
        val bundle = super.buildParams(json, type)
        orderId = JsonUtil.getString(json, "order_id")
        businessType = JsonUtil.getString(json, "business_type")
        return bundle
    }

    /**
     * Always returns true right after starting the check; the screen to open is chosen later,
     * inside the HTTP callback.
     */
    override fun interceptNavigation(context: Context): Boolean {
        checkPayingStatus(context)
        return true
    }

    private fun checkPayingStatus(context: Context) {
        // All three conditions are needed for the request; for example, type "5" or an empty
        // order_id skips the network and opens the order list with the type as its flag extra.
        if (businessType.isNotEmpty() && orderId.isNotEmpty() && PAYABLE_TYPES.contains(businessType)) {
            HttpClient.fromContext(context)
                .path("api/lib/common_order/is_paying")
                .get()
                .param("business_type", businessType)
                .param("order_id", orderId)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(object : HttpClient.HttpCallback<JsonObject?>() {
                    // Shows the message, then opens the navigation screen unless it is already
                    // visible; onSuccess also calls this for a null body and for a false status.
                    override fun onFailed(message: String?) {
                        showToast(context, message)
                        if (!NaviStateUtil.isNaviActivityVisible()) {
                            context.startActivity(Intent(context, NaviActivity::class.java))
                        }
                    }

                    override fun onSuccess(jsonObject: JsonObject?) {
                        if (jsonObject == null) {
                            // A missing body is handled like a network failure.
                            onFailed("网络开小差了，请检查网络！")
                            return
                        }
                        val baseModel = BaseModel(jsonObject.toString())
                        if (baseModel.status) {
                            // If the status is successful but the data does not parse into
                            // OrderInfo, the order list opens instead of a payment page.
                            val orderInfo = JsonUtil.parseObject(baseModel.data, OrderInfo::class.java) as? OrderInfo
                            if (orderInfo != null) {
                                handleOrderStatus(context, orderInfo)
                            } else {
                                openMyOrder(context, businessType)
                            }
                        } else {
                            val msg = baseModel.msg
                            // Falls back to a fixed network-error text when the server sends no
                            // message.
                            onFailed(msg ?: "网络开小差了，请检查网络!")
                        }
                    }
                })
        } else {
            openMyOrder(context, businessType)
        }
    }

    /**
     * 订单状态
     */
    private fun handleOrderStatus(context: Context, orderInfo: OrderInfo) {
        // A report URL overrides the paying state: it opens in the web view and no other field is
        // checked.
        val reportUrl = orderInfo.report_url
        if (!reportUrl.isNullOrEmpty()) {
            openWebPage(context, reportUrl)
            return
        }
        orderInfo.orderPayInfo?.order_id
        // Values other than 1, 2 and 3 match no branch, so no screen opens at all.
        when (orderInfo.isPaying) {
            STATUS_PAYING -> handlePayableOrder(context, orderInfo)
            STATUS_UNPAID -> openMyOrder(context, businessType)
            STATUS_DELETED -> {
                showToast(context, "订单已删除")
                if (!NaviStateUtil.isNaviActivityVisible()) {
                    context.startActivity(Intent(context, NaviActivity::class.java))
                }
            }
        }
    }

    /**
     * Maps four business types to their query pages; the safe casts turn data of the wrong class
     * into null, and any other type opens nothing.
     */
    private fun dispatchByBusinessType(context: Context, data: Any?) {
        when (businessType) {
            "26" -> openCompQueryPage(context, data as? CompQueryOrderInfo)
            "6" -> openAccidentPage(context, data as? AccindentOrderInfo)
            "3" -> openMaintenanceQueryPage(context, data as? MaintenanceQueryOrderInfo)
            "7" -> openQuickAssess(context, data as? CarHistoryOrderInfo)
        }
    }

    private fun handlePayableOrder(context: Context, orderInfo: OrderInfo) {
        // Missing pay info or null fields become empty strings, so the checks below only test for
        // emptiness.
        val price =   orderInfo.orderPayInfo?.price?:""
        val vin =   orderInfo.orderPayInfo?.vin?:""
        val params =   orderInfo.orderPayInfo?.params?:""
        val modelName =   orderInfo.orderPayInfo?.modelName?:""
        val brandId = orderInfo.orderPayInfo?.brand_id ?: ""
        val seriesId = orderInfo.orderPayInfo?.series_id ?: ""

        // 优先精准定价支付
        if (businessType == "2" && price.isNotEmpty() && modelName.isNotEmpty() && params.isNotEmpty()) {
            // Logs an event built from the pay info's tracking strings before opening the accurate
            // pricing payment.
            reportEvent(orderInfo.orderPayInfo?.zhuge_value, orderInfo.orderPayInfo?.zhuge_key)
            openAccuratePay(context, price, params, modelName)
            return
        }

        // 其次车辆检测
        if (businessType == "35" && !orderInfo.orderPayInfo?.order_id.isNullOrEmpty()) {
            // Passes the order id from the pay info, not the one taken from the message.
            openVehicleDetectionPay(context, orderInfo.orderPayInfo?.order_id)
            return
        }

        // 最后通用支付
        if (businessType != "2" && price.isNotEmpty() && (vin.isNotEmpty()  || (brandId.isNotEmpty() && seriesId.isNotEmpty()))) {
            // Reached for any type except 2 when a price is set and there is either a VIN or both
            // brand and series ids. For example, type 35 with an empty pay-info order_id, price 99
            // and a VIN lands here instead of vehicle detection. A brand id 5 with no series and
            // no VIN falls through to the order list.
            reportEvent(orderInfo.orderPayInfo?.zhuge_key, orderInfo.orderPayInfo?.zhuge_value)
            openCommonPay(context, vin, price, modelName, brandId, seriesId)
            return
        }

        openMyOrder(context, businessType)
    }

    /**
     * Adds the order id, price, params and model name to the getParams() bundle and passes it as
     * extras; the null-safe calls skip the puts when getParams() returns null.
     */
    private fun openAccuratePay(context: Context, price: String, params: String, modelName: String) {
        reportEvent("进入支付页面", "查询业务\"待支付\"消息推送")
        val intent = Intent(context, AccurateDingJiaPayActivity::class.java)
        getParams()?.putString("order_id", orderId)
        getParams()?.putString("price", price)
        getParams()?.putString("params", params)
        getParams()?.putString("modelName", modelName)
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openCommonPay(context: Context, vin: String, price: String, carDetailMsg: String? = "", brandId: String? = "", seriesId: String? = "") {
        reportEvent("进入支付页面", "查询业务\"待支付\"消息推送")
        // Types 3, 26 and 7 go through CommonPayLauncher, which gets the values as arguments;
        // every other type opens CommonPayActivity with extras.
        if (businessType == "3" || businessType == "26" || businessType == "7") {
            CommonPayLauncher.startPayment(context, true, vin, businessType, orderId, price, carDetailMsg, brandId, seriesId, null, null)
            return
        }
        val intent = Intent(context, CommonPayActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        getParams()?.putString("price", price)
        getParams()?.putString("vin", vin)
        getParams()?.putString("orderId", orderId)
        getParams()?.putString("type", businessType)
        // carDetailMsg carries the model name passed by handlePayableOrder; null becomes an empty
        // string.
        getParams()?.putString("key_car_detail_msg", carDetailMsg?:"")
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openVehicleDetectionPay(context: Context, orderId: String?) {
        reportEvent("进入车辆检测-事故排查支付页", "业务消息待支付消息推送")
        val intent = Intent(context, VehicleDetectionPayActivity::class.java)
        // Stored under key_order_id; a null id becomes an empty string.
        getParams()?.putString("key_order_id", orderId?:"")
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openAccidentPage(context: Context, accidentInfo: AccindentOrderInfo?) {
        val intent = Intent(context, AccidentActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openQuickAssess(context: Context, info: CarHistoryOrderInfo?) {
        // Switches the fragment in place only when the navigation screen is both visible and the
        // current activity; the cast expects the given context to be that activity.
        if (NaviStateUtil.isNaviActivityVisible() && AppLifecycleObserver.getCurrentActivity() is NaviActivity) {
            (context as NaviActivity).showFragment("QuickAssessFragment")
            return
        }
        val intent = Intent(context, NaviActivity::class.java)
        // setFlags replaces any earlier flags with CLEAR_TOP, so a running NaviActivity comes back
        // to the top and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The same fragment name is put under two keys.
        getParams()?.putString("showFragment", "QuickAssessFragment")
        getParams()?.putString("fragment", "QuickAssessFragment")
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openCompQueryPage(context: Context, info: CompQueryOrderInfo?) {
        val intent = Intent(context, CompQueryActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openMaintenanceQueryPage(context: Context, info: MaintenanceQueryOrderInfo?) {
        val intent = Intent(context, MaintenanceQueryActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openWebPage(context: Context, url: String) {
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        getParams()?.putString("url", url)
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openMyOrder(context: Context, businessType: String?) {
        val intent = Intent(context, MyOrderActivity::class.java)
        // The business type goes into the flag extra; null becomes an empty string.
        getParams()?.putString("flag", businessType ?: "")
        intent.putExtras(getParams())
        context.startActivity(intent)
    }

    private fun openNavi(context: Context) {
        // Prevents stacking a second navigation screen while one is already visible.
        if (!NaviStateUtil.isNaviActivityVisible()) {
            val naviIntent = Intent(context, NaviActivity::class.java)
            if (context !is Activity) {
                naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(naviIntent)
        }
    }

    private fun showToast(context: Context, text: String?) {
        // A null text shows no toast.
        text?.let { ToastUtils.showToastText(context, it) }
    }

    private fun reportEvent(label: String?, value: String?) {
        // label becomes the event name and value is attached under a fixed parameter key.
        Track().addParam("来源", value).logEvent(label)
    }

    private fun fetchAndDispatch(context: Context, orderId: String, typeName: String?, orderInfo: OrderInfo) {
        // On success, a local check sends the returned data to a query page chosen by business
        // type, and a remote success goes to the payment choice with the given orderInfo. On
        // failure, the navigation screen opens and the error or a fallback text is shown.
        BusinessJumpHelper.queryWithRequiredCheck(
            context,
            businessType,
            typeName ?: "",
            orderId,
            {},
            { success, fromLocalCheck, data, errorMsg ->
                if (success) {
                    if (fromLocalCheck) {
                        dispatchByBusinessType(context, data)
                    } else {
                        handlePayableOrder(context, orderInfo)
                    }
                } else {
                    openNavi(context)
                    context.toastShort(errorMsg ?: "网络请求出错")
                }
            }
        )
    }

    companion object {
        /**
         * Values of OrderInfo.isPaying that handleOrderStatus acts on.
         */
        const val STATUS_DELETED = 3
        const val STATUS_PAYING = 1
        const val STATUS_UNPAID = 2
        /**
         * Business types for which the paying state is queried; every other type goes straight to
         * the order list.
         */
        val PAYABLE_TYPES = listOf("2", "3", "7", "6", "1", "26", "25", "35")
        val DIRECT_PAY_TYPES = listOf("3", "7", "6", "26")
    }
}
