/*
 * Wraps the car detection HTTP endpoints behind one stateless object. Each public method except
 * getCityEntry follows the same steps. It calls start, then builds a request from HttpClient with
 * a path, its own parameters and the default set from ApiClient.buildParams, then enqueues a
 * callback. The nested callback classes parse the JsonObject response into a BaseModel and report
 * to the caller's done lambda. They pass a success flag, a message and the raw data string, and
 * some also pass the whole response object. getCityEntry is the one synchronous path: it reads the
 * body directly and parses it into a typed entry.
 */
package com.ralrevel.toc.module.vehicle_detection

import android.content.Context
import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionCityEntry
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionIsShow
import com.google.gson.JsonObject
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.isNull

import kotlin.jvm.JvmStatic

/**
 * Holds no fields, so every call builds its own request; the only shared pieces are HttpClient and
 * the default parameter set.
 */
object VehicleDetectionApi {

    /**
     * Asks whether the detection popup should be shown for a city. Every outcome other than a
     * shown popup with a message collapses into done(false, null), transport failure included, so
     * the caller cannot tell an error from "not shown".
     */
    @JvmStatic
    fun checkShow(
        context: Context, cityId: String, start: () -> Unit, done: (Boolean, VehicleDetectionIsShow.CarDetectionMsg?) -> Unit
    ) {
        // start runs on the caller before the request is built, so a loading state can begin
        // before any network work; done follows later from the callback.
        start()
        HttpClient.fromContext(context)
            .url("api/lib/car_detection/check_show")
            .get()
            .param("city_id", cityId)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                // The failure text is dropped here, unlike the nested callback classes, which
                // forward it.
                override fun onFailed(s: String?) = done(false, null)

                override fun onSuccess(obj: JsonObject?) {
                    // A null body is treated the same as a transport failure.
                    if (obj.isNull()) return onFailed("网络请求出错")
                    val baseModel = BaseModel(obj.toString())
                    // Needs both a true status and non-empty data; if either is missing, control
                    // falls through to done(false, null) at the end.
                    if (baseModel.status && !baseModel.data.isNullOrEmpty()) {
                        // A parse result that is not a VehicleDetectionIsShow goes through
                        // onFailed, which here also ends in done(false, null).
                        val vehiclePopup = JsonUtil.parseObject(baseModel.data, VehicleDetectionIsShow::class.java) as? VehicleDetectionIsShow
                            ?: return onFailed(baseModel.msg)
                        // Example: isShow "1" with a message gives done(true, msg). isShow "0", or
                        // "1" with a null message, falls through to done(false, null).
                        if (vehiclePopup.isShow == "1" && vehiclePopup.carDetectionMsg != null)
                            return done(true, vehiclePopup.carDetectionMsg)
                    }
                    done(false, null)
                }
            })
    }

    /**
     * Cancels an order with a reason. CancelOrderCallback reports (success, error message, raw
     * data string).
     */
    fun cancelOrder(
        context: Context, orderID: String, cancelReason: String, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context)
            .url("api/lib/car_detection/cancel_order")
            .get().param("order_id", orderID)
            .param("cancel_reason", cancelReason)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(CancelOrderCallback(done))
    }

    /**
     * Context is nullable here and handed to fromContext as is. The result comes through
     * CheckDetectionCallback, which counts a true status as success even with empty data.
     */
    fun checkDetection(
        context: Context?, brandID: String, seriseID: String, start: () -> Unit, done: (Boolean, String?, String?, JsonObject?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("car_detection/check")
            .param("brand", brandID)
            .param("series", seriseID)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(CheckDetectionCallback(done))
    }

    /**
     * Creates an order. Besides the flag, message and data, done gets the whole response object,
     * so the caller can read fields outside data.
     */
    fun createOrder(
        context: Context,
        cityID: String,
        brand_id: String,
        seriseID: String,
        contactor: String,
        contactTel: String,
        contactAddress: String,
        contactShortAddress: String,
        latitude: String,
        longitude: String,
        start: () -> Unit,
        done: (Boolean, String?, String?, JsonObject?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context)
            .url("api/lib/car_detection/create_order")
            .get().param("brand_id", brand_id)
            .param("series_id", seriseID)
            .param("contactor", contactor)
            .param("contact_tel", contactTel)
            // the short address is preferred for contact_address when one is given
            .param("contact_address", contactShortAddress.ifEmpty { contactAddress })
            .param("latitude", latitude)
            .param("longitude", longitude)
            .param("city_id", cityID)
            .param("contact_short_address", contactAddress)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(CreateOrderCallback(done))
    }

    /**
     * Fetches one order's status. Context may be null here, as in checkDetection and getOrderList.
     */
    fun getOrderStatus(
        context: Context?, orderID: String, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/order_status")
            .get()
            .param("order_id", orderID)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(OrderStatusCallback(done))
    }

    /**
     * Fetches cancellation details for one order. The data string is returned unparsed for the
     * caller to decode.
     */
    fun getCancelInfo(
        context: Context, orderID: String, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/cancel_info")
            .get()
            .param("order_id", orderID)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(CancelInfoCallback(done))
    }

    /**
     * Asynchronous form of the city lookup. It returns the raw data string, while getCityEntry
     * parses the same endpoint into a typed object.
     */
    fun getCityInfo(
        context: Context, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/city_info")
            .get()
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(CityInfoCallback(done))
    }

    /**
     * Same endpoint and parameters as getCityInfo. The body comes back from execute() as a value
     * rather than through a callback, so the calling thread waits for the network.
     */
    fun getCityEntry(context: Context): VehicleDetectionCityEntry? {
        val json = HttpClient.fromContext(context).url("api/lib/car_detection/city_info")
            .get()
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .execute() ?: ""
        // A null body was mapped to an empty string above, so both null and empty end here with
        // null.
        if (json.isEmpty()) return null
        val info = BaseModel(json)
        // Also returns null when status is false, data is empty, or parsing yields some other
        // type.
        return if (info.status && !info.data.isNullOrEmpty()) {
            JsonUtil.parseObject(info.data, VehicleDetectionCityEntry::class.java) as? VehicleDetectionCityEntry
        } else null
    }


    /**
     * Fetches general detection info with only the default parameters.
     */
    fun getDetectionInfo(
        context: Context, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/info")
            .get()
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(DetectionInfoCallback(done))
    }

    fun getOrderDetail(
        context: Context, orderID: String, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/order_detail")
            .get()
            .param("order_id", orderID)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(OrderDetailCallback(done))
    }

    /**
     * page and pageSize are passed as strings exactly as given; no paging arithmetic happens here.
     */
    fun getOrderList(
        context: Context?, page: String, pageSize: String, start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/order_list")
            .get()
            .param("page", page)
            .param("page_size", pageSize)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(OrderListCallback(done))
    }

    /**
     * orderId defaults to an empty string when omitted.
     */
    fun getPayInfo(
        context: Context, orderId: String? = "", start: () -> Unit, done: (Boolean, String?, String?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context).url("api/lib/car_detection/pay_info")
            .param("order_id", orderId)
            .get()
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(PayInfoCallback(done))
    }

    /**
     * Same parameter mapping as createOrder, plus order_id. UpdateOrderCallback, unlike
     * CreateOrderCallback, passes the server message on rejection.
     */
    fun updateOrder(
        context: Context,
        cityID: String,
        orderID: String,
        brand_id: String,
        seriseID: String,
        contactor: String,
        contactTel: String,
        contactAddress: String,
        contactShortAddress: String,
        latitude: String,
        longitude: String,
        start: () -> Unit,
        done: (Boolean, String?, String?, JsonObject?) -> Unit
    ) {
        start()
        HttpClient.fromContext(context)
            .url("api/lib/car_detection/update_order")
            .get().param("brand_id", brand_id)
            .param("series_id", seriseID)
            .param("contactor", contactor)
            .param("contact_tel", contactTel)
            .param("contact_address", contactShortAddress.ifEmpty { contactAddress })
            .param("latitude", latitude)
            .param("longitude", longitude)
            .param("order_id", orderID)
            .param("city_id", cityID)
            .param("contact_short_address", contactAddress)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(UpdateOrderCallback(done))
    }


    /**
     * Defines the shape shared by the three-argument callbacks. A transport failure or null body
     * gives (false, message, null). A true status with non-empty data gives (true, null, data).
     * Any other response gives (false, server msg, null) through onFailed. CityInfo,
     * DetectionInfo, OrderDetail, OrderList, PayInfo, OrderStatus and CancelOrder callbacks repeat
     * this body.
     */
    class CancelInfoCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        /**
         * obj is re-serialised with toString so BaseModel can parse it from text.
         */
        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            // Example: status true with data "{}" succeeds. Status true with data "" goes to
            // onFailed(msg), even though the server reported success.
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            // Routing through onFailed keeps the failure shape identical for server rejections and
            // transport errors.
            onFailed(baseModel.msg)
        }
    }

    class CityInfoCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    class DetectionInfoCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    class OrderDetailCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    class OrderListCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    class PayInfoCallback(private val callback: (Boolean, String?, String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    /**
     * Four-argument callback for order creation. The raw response object is forwarded on both
     * success and server rejection, but not on transport failure.
     */
    class CreateOrderCallback(private val callback: (Boolean, String?, String?, JsonObject?) -> Unit) :
        HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data, obj)
            // A rejected response reports null as the message while still passing data and the
            // object, so any error text has to be read from those.
            callback(false, null, baseModel.data, obj)
        }
    }

    class OrderStatusCallback(private val callback: (Boolean, String?, String?) -> Unit) :
        HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }

    /**
     * Only the status flag decides the outcome; data emptiness is not checked.
     */
    class CheckDetectionCallback(private val callback: (Boolean, String?, String?, JsonObject?) -> Unit) :
        HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            // On rejection the server message, data and raw object are all forwarded.
            if (!baseModel.status)
                return callback(false, baseModel.msg, baseModel.data, obj)
            // Reports success even when data is null or empty.
            callback(true, null, baseModel.data, obj)
        }
    }

    /**
     * Same success rule as CreateOrderCallback: true status and non-empty data.
     */
    class UpdateOrderCallback(private val callback: (Boolean, String?, String?, JsonObject?) -> Unit) :
        HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data, obj)
            // Rejection forwards msg, data and the object together, so the caller gets the text
            // and the raw response at once.
            callback(false, baseModel.msg, baseModel.data, obj)
        }
    }

    /**
     * Same three-argument shape as CancelInfoCallback: data on success, server message through
     * onFailed otherwise.
     */
    class CancelOrderCallback(private val callback: (Boolean, String?, String?) -> Unit) :
        HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(s: String?) = callback(false, s, null)

        override fun onSuccess(obj: JsonObject?) {
            if (obj.isNull()) return onFailed("网络请求出错")
            val baseModel = BaseModel(obj.toString())
            if (baseModel.status && !baseModel.data.isNullOrEmpty())
                return callback(true, null, baseModel.data)
            onFailed(baseModel.msg)
        }
    }
}
