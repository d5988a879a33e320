/*
 * Validates a VIN on the server, loads a saved order for one of four business type codes ("3",
 * "6", "7", "26") through OrderInfoLoader, and then either opens the matching query screen or
 * resubmits the order with uploaded photos. The resubmit path goes submitReportQuery, then a
 * BusinessMakeOrderHelper create call, then handleReportResult, which shows showReportDialog or
 * runs startPayment. queryAndJump reads an order and hands its VIN, engine number and plate to
 * routeByType, which picks the screen. Callers pass start and done lambdas so they can show and
 * hide loading UI around each network call. Outcomes reach them through resultCallback as one of
 * the three state constants.
 */
package com.privetor.util.business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.extensions.isNull

import app.extensions.toastShort

import analytics.Track
import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.assess.CarHistoryOrderInfo
import com.privetor.data.vin.CheckVinInfo
import com.privetor.fragment.AssessFragment
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.common_pay.CommonPayLauncher
import com.ralrevel.toc.module.compQuery.CompQueryActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus

object BusinessJumpHelper {
    /**
     * These are the Int state values handed to resultCallback. OK_STATE is also used for some
     * failures, and FAILED_STATE is public so callers can compare against it.
     */
    private const val OK_STATE = 0
    const val FAILED_STATE = 1
    private const val REPORT_STATE = 3

    /**
     * Sends the VIN, with its spaces removed, to the check_vin endpoint with check_license fixed
     * at "1". Missing brand and series ids are sent as empty strings. start runs before the
     * request. done is called once on each path: (true, info, null) when the parse succeeds, or
     * (false, null, message) after a failure.
     */
    @JvmStatic
    fun checkVin(
        context: Context,
        brandId: String?,
        seriesId: String?,
        businessType: String,
        vin: String,
        start: () -> Unit,
        done: (Boolean, CheckVinInfo?, String?) -> Unit
    ) {
        start()
        // Only plain space characters are stripped, so "LSV 123 45" is sent as "LSV12345". Tabs
        // and other whitespace stay.
        HttpClient.fromContext(context)
            .addParam("vin", Regex(" ").replace(vin, ""))
            .addParam("series_id", seriesId ?: "")
            .addParam("brand_id", brandId ?: "")
            .addParam("check_license", "1")
            .addParam("business_type", businessType)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("api/lib/util/vin/check_vin")
            .build()
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    // A result that fails the isNull check goes through onFailed with the generic
                    // network error string, so done gets false.
                    if (isNull(result)) {
                        onFailed(context.resources.getString(R.string.network_error_new))
                        return
                    }
                    val model = BaseModel(result.toString())
                    // Without a status flag, the envelope's msg becomes the error text passed to
                    // done.
                    if (!model.status) {
                        onFailed(model.msg)
                        return
                    }
                    val info = JsonUtil.parseObject(model.data, CheckVinInfo::class.java) as? CheckVinInfo
                    // The envelope message is copied onto the parsed info. On success the third
                    // argument to done is null, so callers read the server message from info.msg
                    // instead.
                    info?.msg = model.msg
                    if (info == null) {
                        onFailed("json解析失败")
                        return
                    }
                    done(true, info, null)
                }

                override fun onFailed(errorMsg: String?) {
                    done(false, null, errorMsg)
                }
            })
    }

    /**
     * Turns an order-creation result into a state for resultCallback. A success with a report URL
     * reports REPORT_STATE at once and opens the report dialog. A success without a URL logs the
     * pay entry and only reports REPORT_STATE after the payment callback fires. A failure whose
     * failedType is 1 maps to OK_STATE, and any other failure maps to FAILED_STATE.
     */
    private fun handleReportResult(
        activity: Activity,
        businessType: String,
        success: Boolean,
        info: BusinessMakeOrderHelper.Order2PayInfo?,
        message: String?,
        reQuery: () -> Unit,
        resultCallback: (Boolean, Int, Any?, String?) -> Unit
    ) {
        if (success) {
            val reportUrl = info?.reportUrl
            if (!reportUrl.isNullOrEmpty()) {
                resultCallback(true, REPORT_STATE, info, message)
                // A missing updateTime becomes an empty string, so the dialog text then shows no
                // time.
                showReportDialog(activity, reportUrl, info?.updateTime ?: "", reQuery)
            } else {
                trackPayEntry(businessType)
                // When info is null, startPayment returns at once and no resultCallback follows on
                // this path.
                startPayment(activity, info, businessType) {
                    resultCallback(true, REPORT_STATE, info, message)
                }
            }
        } else {
            if (info != null && info.failedType == 1) {
                resultCallback(false, OK_STATE, info, message)
                return
            }
            resultCallback(false, FAILED_STATE, info, message)
        }
    }

    /**
     * Forwards the order to CommonPayLauncher, with empty strings in place of a null vin, orderId
     * or price. function runs only when the launcher invokes its final callback.
     */
    private fun startPayment(
        activity: Activity,
        info: BusinessMakeOrderHelper.Order2PayInfo?,
        businessType: String,
        function: () -> Unit
    ) {
        if (info == null) {
            return
        }
        CommonPayLauncher.startPayment(
            activity,
            false,
            info.vin ?: "",
            businessType,
            info.orderId ?: "",
            info.price ?: "",
            null,
            null,
            null,
            null,
            { function() }
        )
    }

    /**
     * The accident, comp and maintenance openers all pass the same three extras under the keys
     * vin, engine_no and license_plate. They differ only in the target activity.
     */
    private fun openAccidentQuery(context: Context, vin: String, engineNo: String, licensePlate: String) {
        context.startActivity(
            Intent(context, AccidentActivity::class.java)
                .putExtra("vin", vin)
                .putExtra("engine_no", engineNo)
                .putExtra("license_plate", licensePlate)
        )
    }

    /**
     * Passes order data to the assess screen through a sticky EventBus event and a static flag,
     * both set before startActivity. A sticky event is kept by EventBus and delivered to
     * subscribers that register later, so the launched screen can still receive it.
     */
    private fun openCarHistoryAssess(context: Context, info: CarHistoryOrderInfo?) {
        // A null info is replaced by an empty CarHistoryOrderInfo, so the posted event always
        // carries a value.
        EventType.HISTORY_TO_CAR_HIS_ASSESS.setValue(info ?: CarHistoryOrderInfo())
        EventBus.getDefault().postSticky(EventType.HISTORY_TO_CAR_HIS_ASSESS)
        AssessFragment.pendingCarHistoryTab = true
        // setFlags replaces any existing flags with CLEAR_TOP. If a NaviActivity is already in the
        // task, the activities above it are finished.
        context.startActivity(
            Intent(context, NaviActivity::class.java)
                .putExtra("showFragment", "QuickAssessFragment")
                .putExtra("fragment", "QuickAssessFragment")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }

    private fun openCompQuery(context: Context, vin: String, engineNo: String, licensePlate: String) {
        context.startActivity(
            Intent(context, CompQueryActivity::class.java)
                .putExtra("vin", vin)
                .putExtra("engine_no", engineNo)
                .putExtra("license_plate", licensePlate)
        )
    }

    private fun openMaintenanceQuery(context: Context, vin: String, engineNo: String, licensePlate: String) {
        context.startActivity(
            Intent(context, MaintenanceQueryActivity::class.java)
                .putExtra("vin", vin)
                .putExtra("engine_no", engineNo)
                .putExtra("license_plate", licensePlate)
        )
    }

    /**
     * A business type outside the four listed codes does nothing. Type "7" builds a fresh
     * CarHistoryOrderInfo that holds only the three passed fields.
     */
    private fun routeByType(context: Context, businessType: String, vin: String, engineNo: String, licensePlate: String) {
        when (businessType) {
            "3" -> openMaintenanceQuery(context, vin, engineNo, licensePlate)
            "26" -> openCompQuery(context, vin, engineNo, licensePlate)
            "6" -> openAccidentQuery(context, vin, engineNo, licensePlate)
            "7" -> {
                val info = CarHistoryOrderInfo().apply {
                    this.vin = vin
                    this.engineNo = engineNo
                    this.licensePlate = licensePlate
                }
                openCarHistoryAssess(context, info)
            }
        }
    }

    /**
     * Loads an order for queryBusinessType and then opens the screen for jumpBusinessType. The two
     * types may differ, for example loading an insurance order ("6") and opening maintenance
     * ("3"). done runs before the ok check, so loading UI is cleared on both outcomes. A failure
     * shows a toast with the loader's message or the network error string. For a queryBusinessType
     * outside the four codes, start runs but no loader or done follows.
     */
    @JvmStatic
    fun queryAndJump(
        context: Context,
        fallbackVin: String?,
        fallbackEngineNo: String?,
        orderId: String,
        seriesName: String?,
        queryBusinessType: String,
        jumpBusinessType: String,
        start: () -> Unit,
        done: () -> Unit
    ) {
        start()
        when (queryBusinessType) {
            "7" -> OrderInfoLoader.loadVehiclePriceOrder(context, orderId, false, start) { ok, info, message ->
                done()
                if (ok) {
                    // Only the "7" to "7" case passes the whole loaded order on, with seriesName
                    // overwritten by the caller's value. Every other jump carries just the VIN,
                    // engine number and plate.
                    if (jumpBusinessType == "7") {
                        info?.seriesName = seriesName
                        openCarHistoryAssess(context, info)
                    } else {
                        // Loaded values come first, then the caller's fallback, then an empty
                        // string. For example, a null info.vin with fallbackVin "ABC" yields
                        // "ABC". The plate has no fallback.
                        val vin = info?.vin ?: fallbackVin ?: ""
                        val engineNo = info?.engineNo ?: fallbackEngineNo ?: ""
                        val licensePlate = info?.licensePlate ?: ""
                        routeByType(context, jumpBusinessType, vin, engineNo, licensePlate)
                    }
                } else toastShort(context, message ?: context.resources.getString(R.string.network_error_new))
            }
            "6" -> OrderInfoLoader.loadInsuranceOrder(context, orderId, false, start) { ok, info, message ->
                done()
                if (ok) {
                    val vin = info?.vin ?: fallbackVin ?: ""
                    val engineNo = info?.engineNo ?: fallbackEngineNo ?: ""
                    val licensePlate = info?.licensePlate ?: ""
                    routeByType(context, jumpBusinessType, vin, engineNo, licensePlate)
                } else toastShort(context, message ?: context.resources.getString(R.string.network_error_new))
            }
            "26" -> OrderInfoLoader.loadCompQueryOrder(context, orderId, false, start) { ok, info, message ->
                done()
                if (ok) {
                    val vin = info?.vin ?: fallbackVin ?: ""
                    val engineNo = info?.engineNo ?: fallbackEngineNo ?: ""
                    val licensePlate = info?.licensePlate ?: ""
                    routeByType(context, jumpBusinessType, vin, engineNo, licensePlate)
                } else toastShort(context, message ?: context.resources.getString(R.string.network_error_new))
            }
            "3" -> OrderInfoLoader.loadMaintenanceOrder(context, orderId, false, start) { ok, info, message ->
                done()
                if (ok) {
                    val vin = info?.vin ?: fallbackVin ?: ""
                    val engineNo = info?.engineNo ?: fallbackEngineNo ?: ""
                    val licensePlate = info?.licensePlate ?: ""
                    routeByType(context, jumpBusinessType, vin, engineNo, licensePlate)
                } else toastShort(context, message ?: context.resources.getString(R.string.network_error_new))
            }
        }
    }

    /**
     * resultCallback receives (request succeeded, required fields present, loaded order, error
     * message). A failed VIN check gives (false, false, null, message). An empty required set
     * gives (true, false, null, null) without loading any order. A non-empty set triggers a load
     * for the business type. A type outside the four codes then produces no callback.
     */
    @JvmStatic
    fun queryWithRequiredCheck(
        context: Context,
        businessType: String,
        vin: String,
        orderId: String,
        start: () -> Unit,
        resultCallback: (Boolean, Boolean, Any?, String?) -> Unit
    ) {
        // Brand and series are passed as null, so checkVin sends them as empty strings.
        checkVin(context, null, null, businessType, vin, start) { success, info, message ->
            if (!success) {
                resultCallback(false, false, null, message)
                return@checkVin
            }
            val required = info?.required
            if (required.isNullOrEmpty()) {
                resultCallback(true, false, null, null)
                return@checkVin
            }
            when (businessType) {
                "7" -> OrderInfoLoader.loadVehiclePriceOrder(context, orderId, false, start) { ok, orderInfo, msg ->
                    if (ok) {
                        // Only the order's engine number and plate are checked against the
                        // required set. The second callback value is true when nothing is missing.
                        val hasMissing = RequiredInfoForm.hasMissingRequired(required, orderInfo?.engineNo, orderInfo?.licensePlate)
                        resultCallback(ok, !hasMissing, orderInfo, null)
                    } else {
                        resultCallback(ok, false, null, msg)
                    }
                }
                "6" -> OrderInfoLoader.loadInsuranceOrder(context, orderId, false, start) { ok, orderInfo, msg ->
                    if (ok) {
                        val hasMissing = RequiredInfoForm.hasMissingRequired(required, orderInfo?.engineNo, orderInfo?.licensePlate)
                        resultCallback(ok, !hasMissing, orderInfo, null)
                    } else {
                        resultCallback(ok, false, null, msg)
                    }
                }
                "26" -> OrderInfoLoader.loadCompQueryOrder(context, orderId, false, start) { ok, orderInfo, msg ->
                    if (ok) {
                        val hasMissing = RequiredInfoForm.hasMissingRequired(required, orderInfo?.engineNo, orderInfo?.licensePlate)
                        // This branch runs only when ok is true, so the literal true here equals
                        // ok.
                        resultCallback(true, !hasMissing, orderInfo, null)
                    } else {
                        resultCallback(ok, false, null, msg)
                    }
                }
                "3" -> OrderInfoLoader.loadMaintenanceOrder(context, orderId, false, start) { ok, orderInfo, msg ->
                    if (ok) {
                        val hasMissing = RequiredInfoForm.hasMissingRequired(required, orderInfo?.engineNo, orderInfo?.licensePlate)
                        resultCallback(ok, !hasMissing, orderInfo, null)
                    } else {
                        resultCallback(ok, false, null, msg)
                    }
                }
            }
        }
    }

    /**
     * Every event carries the same source parameter, and the event name depends on the business
     * type. Any other type logs nothing.
     */
    private fun trackPayEntry(businessType: String) {
        when (businessType) {
            "7" -> Track().addParam("来源", "订单列表上传车辆证件").logEvent("进入车史支付页面")
            "6" -> Track().addParam("来源", "订单列表上传车辆证件").logEvent("进入出险记录支付页")
            "26" -> Track().addParam("来源", "订单列表上传车辆证件").logEvent("进入综合查询支付页")
            "3" -> Track().addParam("来源", "订单列表上传车辆证件").logEvent("进入维保支付页面")
        }
    }

    /**
     * Reloads the order with the loader flag set to true, unlike the other entry points, and
     * stamps it with the photos and the checkReport choice. It then recreates the order with "1"
     * and hands the outcome to handleReportResult. Photos are joined with commas, so ["a.jpg",
     * "b.jpg"] becomes "a.jpg,b.jpg". checkReport maps to "1" or "0".
     */
    fun submitReportQuery(
        activity: Activity,
        businessType: String,
        orderId: String,
        photos: ArrayList<String>,
        checkReport: Boolean,
        reQuery: () -> Unit,
        start: () -> Unit,
        resultCallback: (Boolean, Int, Any?, String?) -> Unit
    ) {
        start()
        when (businessType) {
            "7" -> OrderInfoLoader.loadVehiclePriceOrder(activity, orderId, true, start) { success, info, message ->
                if (!success || info == null) {
                    // A load that succeeds with a null order still forwards success as true, but
                    // with OK_STATE and no data.
                    resultCallback(success, OK_STATE, null, message)
                    return@loadVehiclePriceOrder
                }
                info.registerPic = TextUtils.join(",", photos)
                // Of the four types, only "7" and "3" also set checkLicense to "1" before creating
                // the order.
                info.checkLicense = "1"
                info.checkReport = if (checkReport) "1" else "0"
                BusinessMakeOrderHelper.createCarHistoryOrder(activity, info, "1", null) { ok, payInfo, payMessage ->
                    handleReportResult(activity, businessType, ok, payInfo, payMessage, reQuery, resultCallback)
                }
            }
            "6" -> OrderInfoLoader.loadInsuranceOrder(activity, orderId, true, start) { success, info, message ->
                if (!success || info == null) {
                    resultCallback(success, OK_STATE, null, message)
                    return@loadInsuranceOrder
                }
                info.checkReport = if (checkReport) "1" else "0"
                info.registerPic = TextUtils.join(",", photos)
                // The accident and comp create callbacks carry a fourth value, which is ignored
                // here.
                BusinessMakeOrderHelper.createAccidentOrder(activity, info, "1", null) { ok, payInfo, payMessage, _ ->
                    handleReportResult(activity, businessType, ok, payInfo, payMessage, reQuery, resultCallback)
                }
            }
            "26" -> OrderInfoLoader.loadCompQueryOrder(activity, orderId, true, start) { success, info, message ->
                if (!success || info == null) {
                    resultCallback(success, OK_STATE, null, message)
                    return@loadCompQueryOrder
                }
                info.checkReport = if (checkReport) "1" else "0"
                info.registerPic = TextUtils.join(",", photos)
                BusinessMakeOrderHelper.createCompQueryOrder(activity, info, "1", null) { ok, payInfo, payMessage, _ ->
                    handleReportResult(activity, businessType, ok, payInfo, payMessage, reQuery, resultCallback)
                }
            }
            "3" -> OrderInfoLoader.loadMaintenanceOrder(activity, orderId, true, start) { success, info, message ->
                if (!success || info == null) {
                    // A maintenance load failure always reports (false, FAILED_STATE), whereas the
                    // other three types report OK_STATE with the loader's success flag.
                    resultCallback(false, FAILED_STATE, null, message)
                    return@loadMaintenanceOrder
                }
                info.checkReport = if (checkReport) "1" else "0"
                info.vinPic = info.vinPic
                info.checkLicense = "1"
                info.registerPic = TextUtils.join(",", photos)
                BusinessMakeOrderHelper.createMaintenanceOrder(activity, info, "1", null) { ok, payInfo, payMessage ->
                    handleReportResult(activity, businessType, ok, payInfo, payMessage, reQuery, resultCallback)
                }
            }
        }
    }

    /**
     * Does nothing if LocationChecks reports the activity as not alive. Because the dialog is not
     * cancelable, the user must either re-query, which runs reQuery, or view the report, which
     * opens reportUrl in SimpleWebViewActivity.
     */
    fun showReportDialog(activity: Activity, reportUrl: String, updateTime: String, reQuery: () -> Unit) {
        if (!LocationChecks.isActivityAlive(activity)) {
            return
        }
        DialogBuilder(activity)
            .setCancelText("重新查询")
            .setCancelable(false)
            .setCancelListener {
                reQuery()
            }
            .setSureText("查看报告")
            .setSureListener {
                activity.startActivity(
                    Intent(it.context, SimpleWebViewActivity::class.java).putExtra("url", reportUrl)
                )
            }
            .setMessage("此车架号已于${updateTime}查询成功，您可以")
            .create()
            .show()
    }
}
