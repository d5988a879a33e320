/*
 * Fetches order details by order type and can serve or store parsed results in one in-memory map.
 * Each load method calls start, then, when useCache is set, returns a matching cached object
 * through done without a request. Otherwise it posts order_id plus app parameters to a
 * type-specific endpoint. The vehicle price response is handled inline here, the other three types
 * by their own callback classes, and all of them write back into the same cache.
 */
package com.privetor.util.business

import android.content.Context
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.accident_vehicle.AccindentOrderInfo
import com.privetor.data.assess.CarHistoryOrderInfo
import com.privetor.data.compQuery.CompQueryOrderInfo
import com.privetor.data.maintenance_query.MaintenanceQueryOrderInfo
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.StringUtil


/**
 * 订单信息加载入口：按订单类型请求详情，并可缓存解析结果。
 */
object OrderInfoLoader {

    /**
     * Shared with the callback classes in this package. Keys are a type prefix followed by the
     * order id, e.g. "26" + "1001" gives "261001". Entries stay until removeCache is called.
     */
    val cache = HashMap<String, Any>()

    /**
     * 清除指定键的缓存，为空时清空全部缓存。
     */
    fun removeCache(orderId: String? = "") {
        // Null or empty clears every entry. Otherwise the argument must be the full prefixed key,
        // since bare order ids are never stored, and an absent key is ignored.
        if (orderId == null || orderId.isEmpty()) {
            cache.clear()
        } else if (cache.containsKey(orderId)) {
            cache.remove(orderId)
        }
    }

    /**
     * 加载车辆估价订单详情。
     */
    @JvmStatic
    fun loadVehiclePriceOrder(
        context: Context,
        orderId: String,
        useCache: Boolean,
        start: () -> Unit,
        done: (Boolean, CarHistoryOrderInfo?, String?) -> Unit
    ) {
        // start runs before the cache check, so it fires even on a cache hit, and in that case
        // done follows it at once on the calling thread.
        start()
        if (useCache) {
            (cache["7" + orderId] as? CarHistoryOrderInfo)?.let {
                done(true, it, null)
                return
            }
        }
        HttpClient.fromContext(context)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("api/lib/common_order/vehicle_price_order_info")
            .build()
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(json: JsonObject?) {
                    if (StringUtil.isNull(json)) {
                        onFailed(context.resources.getString(R.string.network_error_new))
                        return
                    }
                    val result = BaseModel(json.toString())
                    // As in the maintenance callback, an empty data field is not rejected here and
                    // is passed to the parser.
                    if (!result.status) {
                        onFailed(result.msg)
                        return
                    }
                    val parsed = JsonUtil.parseObject(result.data, CarHistoryOrderInfo::class.java) as? CarHistoryOrderInfo
                    if (useCache && parsed != null) {
                        // Stored under the same "7" prefix read above, so a later call with
                        // useCache set skips the request.
                        cache["7" + orderId] = parsed
                    }
                    done(true, parsed, null)
                }

                override fun onFailed(s: String?) {
                    done(false, null, s)
                }
            })
    }

    /**
     * 加载保险订单详情。
     */
    fun loadInsuranceOrder(
        context: Context,
        orderId: String,
        useCache: Boolean,
        start: () -> Unit,
        done: (Boolean, AccindentOrderInfo?, String?) -> Unit
    ) {
        start()
        if (useCache) {
            (cache["6" + orderId] as? AccindentOrderInfo)?.let {
                done(true, it, null)
                return
            }
        }
        // The callback receives the same orderId and useCache, so it writes under the "6" key
        // checked just above.
        HttpClient.fromContext(context)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("api/lib/common_order/ins_order_info")
            .build()
            .enqueue(InsuranceOrderCallback(context, useCache, orderId, done))
    }

    /**
     * 加载综合查询订单详情。
     */
    fun loadCompQueryOrder(
        context: Context,
        orderId: String,
        useCache: Boolean,
        start: () -> Unit,
        done: (Boolean, CompQueryOrderInfo?, String?) -> Unit
    ) {
        start()
        if (useCache) {
            (cache["26" + orderId] as? CompQueryOrderInfo)?.let {
                done(true, it, null)
                return
            }
        }
        HttpClient.fromContext(context)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("api/lib/common_order/comp_vehicle_order_info")
            .build()
            .enqueue(CompQueryOrderCallback(context, useCache, orderId, done))
    }

    /**
     * 加载维保查询订单详情。
     */
    fun loadMaintenanceOrder(
        context: Context,
        orderId: String,
        useCache: Boolean,
        start: () -> Unit,
        done: (Boolean, MaintenanceQueryOrderInfo?, String?) -> Unit
    ) {
        start()
        if (useCache) {
            (cache["3" + orderId] as? MaintenanceQueryOrderInfo)?.let {
                done(true, it, null)
                return
            }
        }
        HttpClient.fromContext(context)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("api/lib/common_order/mtnc_order_info")
            .build()
            .enqueue(MaintenanceOrderCallback(context, useCache, orderId, done))
    }
}
