/*
 * Creates paid query orders of four kinds (accident, maintenance, car history and comp query) on
 * the server. Each create function copies the fields of its order-info object into a string map
 * and posts it with shared app parameters through HttpClient. It hands the JSON reply to a
 * callback class of its own. Every callback wraps the reply in BaseModel, parses its data into
 * Order2PayInfo and reports back through the caller's done lambda. The accident and comp query
 * callbacks also pass back the raw reply JSON.
 */
package com.privetor.util.business

import android.content.Context
import androidx.annotation.Keep
import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.accident_vehicle.AccindentOrderInfo
import com.privetor.data.assess.CarHistoryOrderInfo
import com.privetor.data.compQuery.CompQueryOrderInfo
import com.privetor.data.maintenance_query.MaintenanceQueryOrderInfo
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * @describe 查询订单生成
 */

object BusinessMakeOrderHelper {

    /**
     * These are string flag values sent as form fields. FLAG_NO is the value sent for
     * ignore_register_pic when the order info leaves it null.
     */
    const val FLAG_YES = "1"
    const val FLAG_NO = "0"

    /**
     * 事故车查询生成订单
     */
    fun createAccidentOrder(context: Context, accidentOrderInfo: AccindentOrderInfo, createFrom: String, beforeDo: (() -> Unit)?, done: (Boolean, Order2PayInfo?, String?, JsonObject?) -> Unit) {
        // beforeDo runs synchronously, before the map is built and the request is sent. It is not
        // called again when the request finishes.
        beforeDo?.invoke()
        val hashMap = HashMap<String, String>()
        // Null fields are sent as empty strings instead of being left out, so these keys are
        // always present in the request.
        hashMap["vin"] = accidentOrderInfo.vin ?: ""
        hashMap["check_report"] = accidentOrderInfo.checkReport ?: ""
        hashMap["engine_no"] = accidentOrderInfo.engineNo ?: ""
        hashMap["car_no"] = accidentOrderInfo.licensePlate ?: ""
        hashMap["ignore_register_pic"] = accidentOrderInfo.ignoreRegisterPic ?: FLAG_NO
        // Only register_pic is optional. It is added only when it is non-null and non-empty, and
        // the !! depends on this check.
        if (!accidentOrderInfo.registerPic.isNullOrEmpty()) {
            hashMap["register_pic"] = accidentOrderInfo.registerPic!!
        }
        hashMap["create_from"] = createFrom
        // App parameters from ApiClient.buildParams(TYPE_APP) are added before the order map.
        // prepare() is called before the URL is set and the request is sent.
        HttpClient.fromContext(context)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParams(hashMap)
                .prepare()
                .url("api/inception/order_authorized/insurance_order_create")
                .request(AccidentOrderCallback(done, context))
    }

    /**
     * onSuccess takes a non-null JsonObject here, unlike the maintenance and car history
     * callbacks, which check for null themselves.
     */
    class AccidentOrderCallback(private val done: (Boolean, Order2PayInfo?, String?, JsonObject?) -> Unit, private val context: Context) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) {
            // On a transport failure the caller gets no order info and no raw JSON, only the
            // message HttpClient supplies.
            done.invoke(false, null, s, null)
        }

        override fun onSuccess(obj: JsonObject) {
            // The reply is turned back into a string for BaseModel. Its data is then parsed, and
            // the as? cast gives null when parsing does not produce an Order2PayInfo.
            val baseModel = BaseModel(obj.toString())
            val order2PayInfo = JsonUtil.parseObject(baseModel.data, Order2PayInfo::class.java) as? Order2PayInfo
            // There are three outcomes. Status true with parsed info means success with an empty
            // message. Parsed info with status false means failure, but the info is kept. No info
            // means failure with null info.
            when {
                baseModel.status && order2PayInfo != null -> {
                    done.invoke(true, order2PayInfo, "", obj)
                }
                // For example, a reply with status false and a parsable data object reaches the
                // caller as (false, info, msg, obj). If the server gave no msg, the message falls
                // back to the network_error string.
                order2PayInfo != null -> {
                    done.invoke(false, order2PayInfo, baseModel.msg ?: context.getString(R.string.network_error), obj)
                }
                else -> {
                    done.invoke(false, null, baseModel.msg ?: context.getString(R.string.network_error), obj)
                }
            }
        }
    }

    /**
     * 维修保养查询生成订单
     */
    fun createMaintenanceOrder(
            context: Context,
            maintenanceQueryOrderInfo: MaintenanceQueryOrderInfo,
            createFrom: String,
            beforeDo: (() -> Unit)?,
            done: (Boolean, Order2PayInfo?, String?) -> Unit
    ) {
        // Unlike the accident order, this request also sends check_license and vin_pic, uses
        // license_plate where the accident order uses car_no, and sends no ignore_register_pic.
        beforeDo?.invoke()
        val hashMap = HashMap<String, String>()
        hashMap["vin"] = maintenanceQueryOrderInfo.vin ?: ""
        hashMap["check_license"] = maintenanceQueryOrderInfo.checkLicense ?: ""
        hashMap["check_report"] = maintenanceQueryOrderInfo.checkReport ?: ""
        hashMap["engine_no"] = maintenanceQueryOrderInfo.engineNo ?: ""
        hashMap["license_plate"] = maintenanceQueryOrderInfo.licensePlate ?: ""
        hashMap["vin_pic"] = maintenanceQueryOrderInfo.vinPic ?: ""
        if (!maintenanceQueryOrderInfo.registerPic.isNullOrEmpty()) {
            hashMap["register_pic"] = maintenanceQueryOrderInfo.registerPic!!
        }
        hashMap["create_from"] = createFrom
        // The URL is set before the parameters here. ApiClient.defaultParams() is added after the
        // order map rather than buildParams(TYPE_APP) before it.
        HttpClient.fromContext(context)
                .url("api/inception/order_authorized/mtnc_order_create")
                .addParams(hashMap)
                .addParams(ApiClient.defaultParams())
                .prepare()
                .request(MaintenanceOrderCallback(context, done))
    }

    /**
     * done takes three arguments and receives no raw JSON.
     */
    class MaintenanceOrderCallback(private val context: Context, private val done: (Boolean, Order2PayInfo?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) {
            done.invoke(false, null, s)
        }

        override fun onSuccess(result: JsonObject?) {
            // A null reply is routed through onFailed, so the caller gets (false, null,
            // network_error string).
            if (result == null) {
                onFailed(context.getString(R.string.network_error))
                return
            }
            val baseModel = BaseModel(result.toString())
            val order2PayInfo = JsonUtil.parseObject(baseModel.data, Order2PayInfo::class.java) as? Order2PayInfo
            when {
                baseModel.status && order2PayInfo != null -> {// 成功
                    done.invoke(true, order2PayInfo, "")
                }
                order2PayInfo != null -> {
                    done.invoke(false, order2PayInfo, baseModel.msg ?: context.getString(R.string.network_error))
                }
                else -> {
                    // Without parsed info, this branch goes through onFailed. The caller then gets
                    // the same (false, null, message) shape as a transport failure and cannot tell
                    // the two apart.
                    onFailed(baseModel.msg ?: context.getString(R.string.network_error))
                }
            }
        }
    }

    /**
     * 车辆历史背景查询生成订单
     */
    fun createCarHistoryOrder(context: Context, carHistoryOrderInfo: CarHistoryOrderInfo, createFrom: String, beforeDo: (() -> Unit)?, done: (Boolean, Order2PayInfo?, String?) -> Unit) {
        // This is the largest request. It adds the brand, series, model and city ids, the
        // registration date, the license picture and the mileage to the vin and plate fields.
        beforeDo?.invoke()
        val hashMap = HashMap<String, String>()
        hashMap["vin"] = carHistoryOrderInfo.vin ?: ""
        hashMap["vin_pic"] = carHistoryOrderInfo.vinPic ?: ""
        hashMap["engine_no"] = carHistoryOrderInfo.engineNo ?: ""
        hashMap["license_plate"] = carHistoryOrderInfo.licensePlate ?: ""
        hashMap["brand_id"] = carHistoryOrderInfo.brandId ?: ""
        hashMap["series_id"] = carHistoryOrderInfo.seriesId ?: ""
        hashMap["model_id"] = carHistoryOrderInfo.modelId ?: ""
        hashMap["city_id"] = carHistoryOrderInfo.cityId ?: ""
        hashMap["reg_date"] = carHistoryOrderInfo.regDate ?: ""
        hashMap["check_license"] = carHistoryOrderInfo.checkLicense ?: ""
        hashMap["check_report"] = carHistoryOrderInfo.checkReport ?: ""
        hashMap["license_pic"] = carHistoryOrderInfo.licensePic ?: ""
        if (!carHistoryOrderInfo.registerPic.isNullOrEmpty()) {
            hashMap["register_pic"] = carHistoryOrderInfo.registerPic!!
        }
        // mile_age is always sent, as an empty string when null, after the optional register_pic.
        hashMap["mile_age"] = carHistoryOrderInfo.mileAge ?: ""
        hashMap["create_from"] = createFrom
        HttpClient.fromContext(context)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParams(hashMap)
                .prepare()
                .url("api/inception/order_authorized/vc_history_order_create")
                .request(CarHistoryOrderCallback(context, done))
    }

    /**
     * Handles replies the same way as MaintenanceOrderCallback, including turning a null reply or
     * missing info into an onFailed call.
     */
    class CarHistoryOrderCallback(private val context: Context, private val done: (Boolean, Order2PayInfo?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) {
            done.invoke(false, null, s)
        }

        override fun onSuccess(result: JsonObject?) {
            if (result == null) {
                onFailed(context.getString(R.string.network_error))
                return
            }
            val baseModel = BaseModel(result.toString())
            val order2PayInfo: Order2PayInfo? = JsonUtil.parseObject(baseModel.data, Order2PayInfo::class.java) as? Order2PayInfo

            when {
                baseModel.status && order2PayInfo != null -> {
                    done.invoke(true, order2PayInfo, "")
                }
                order2PayInfo != null -> {
                    done.invoke(false, order2PayInfo, baseModel.msg ?: context.getString(R.string.network_error))
                }
                else -> {
                    onFailed(baseModel.msg ?: context.getString(R.string.network_error))
                }
            }
        }
    }

    /**
     * CompQuery 查询生成订单
     */
    fun createCompQueryOrder(context: Context, compQueryOrderInfo: CompQueryOrderInfo, createFrom: String, beforeDo: (() -> Unit)?, done: (Boolean, Order2PayInfo?, String?, JsonObject?) -> Unit) {
        // Builds the same kind of map as the accident order, but uses license_plate instead of
        // car_no, adds vin_pic, and posts to the comp query endpoint.
        beforeDo?.invoke()
        val hashMap = HashMap<String, String>()
        hashMap["vin"] = compQueryOrderInfo.vin ?: ""
        hashMap["check_report"] = compQueryOrderInfo.checkReport ?: ""
        hashMap["engine_no"] = compQueryOrderInfo.engineNo ?: ""
        hashMap["license_plate"] = compQueryOrderInfo.licensePlate ?: ""
        hashMap["vin_pic"] = compQueryOrderInfo.vinPic ?: ""
        hashMap["ignore_register_pic"] = compQueryOrderInfo.ignoreRegisterPic ?: FLAG_NO
        if (!compQueryOrderInfo.registerPic.isNullOrEmpty()) {
            hashMap["register_pic"] = compQueryOrderInfo.registerPic!!
        }
        hashMap["create_from"] = createFrom
        HttpClient.fromContext(context)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParams(hashMap)
                .prepare()
                .url("api/inception/comp_vehicle_query/query_authorized/order_create")
                .request(CompQueryOrderCallback(done, context))
    }

    /**
     * Handles replies the same way as AccidentOrderCallback. The raw reply is passed on in every
     * onSuccess branch, and null is passed on failure.
     */
    class CompQueryOrderCallback(private val done: (Boolean, Order2PayInfo?, String?, JsonObject?) -> Unit, private val context: Context) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) {
            done.invoke(false, null, s, null)
        }

        override fun onSuccess(obj: JsonObject) {
            val baseModel = BaseModel(obj.toString())
            val order2PayInfo = JsonUtil.parseObject(baseModel.data, Order2PayInfo::class.java) as? Order2PayInfo
            when {
                baseModel.status && order2PayInfo != null -> {
                    done.invoke(true, order2PayInfo, "", obj)
                }
                order2PayInfo != null -> {
                    done.invoke(false, order2PayInfo, baseModel.msg ?: context.getString(R.string.network_error), obj)
                }
                else -> {
                    done.invoke(false, null, baseModel.msg ?: context.getString(R.string.network_error), obj)
                }
            }
        }

    }

    @Keep
    class Order2PayInfo {
        var price: String? = null

        @SerializedName("order_id")
        var orderId: String? = null

        @SerializedName("report_url")
        var reportUrl: String? = null

        @SerializedName("update_time")
        var updateTime: String? = null

        var vin: String? = null

        /**
         * Holds -1001 until a failed_type value is assigned. Callers can read it from the info
         * that is returned even when the order was not created successfully.
         */
        @SerializedName("failed_type")
        var failedType: Int = -1001
    }
}
