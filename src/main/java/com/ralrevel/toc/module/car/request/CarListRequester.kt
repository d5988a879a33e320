/*
 * Sends car-related network requests through HttpClient and hands each parsed response to a small
 * callback class that forwards it to the caller's lambdas. Each fetch builds a request from the
 * caller's parameter map and passes in a callback that holds the success lambda and, for the list
 * requests, an optional failure lambda. The list requests also add a "sign" value computed over
 * that map. The fetches that take a nullable context do nothing when it is null, so none of their
 * lambdas is called in that case.
 */
package com.ralrevel.toc.module.car.request

import android.app.Activity
import android.content.Context
import app.net.HttpClient

import app.network.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.car.CarListInfo
import com.google.gson.JsonObject

object CarListRequester {

    fun fetchMixedCarCount(context: Context?, map: Map<String, String>, callBack: (result: String) -> Unit) {
        context?.let { ctx ->
            HttpClient.fromContext(ctx).url("util/car/mixed_car_count")
                    .params(map)
                    .params(ApiClient.defaultParams())
                    .execute(MixedCountCallback(map, callBack))
        }
    }

    /**
     * The sign covers only the caller's map, and unlike the mixed-count and new-car requests, no
     * default params are added here.
     */
    fun fetchCarList(
        context: Context?,
        map: Map<String, String>,
        success: (result: JsonObjectInfo<CarListInfo>?) -> Unit,
        onFailure: ((msg: String?) -> Unit)? = null
    ) {
        context?.let { ctx ->
            HttpClient.fromContext(ctx).params(map).param("sign", HttpClient.sign(Car300Application.getInstance(), map)).url("car/car_list").execute(CarListCallback(map, success, onFailure))
        }
    }

    fun fetchHomeCarList(
        activity: Activity?,
        map: Map<String, String>,
        success: (result: JsonObjectInfo<CarListInfo>?) -> Unit,
        onFailure: ((msg: String?) -> Unit)? = null
    ) {
        activity?.let { ctx ->
            HttpClient.fromContext(ctx).params(map).param("sign", HttpClient.sign(Car300Application.getInstance(), map)).url("home/home_car_list")
                    .execute(HomeCarListCallback(map, success, onFailure))
        }
    }

    /**
     * Takes a non-null Activity, so a request is always made; the sign is computed from filterMap
     * before the default params are appended, and the request is enqueued rather than executed.
     */
    fun fetchNewCarList(
        context: Activity,
        filterMap: Map<String, String>,
        success: (result: NewCarSaleItem, list: List<NewCarSaleItem.ListInfo>) -> Unit,
        onFailure: ((msg: String?) -> Unit)? = null
    ) {
        HttpClient.fromContext(context).params(filterMap).param("sign", HttpClient.sign(Car300Application.getInstance(), filterMap)).params(ApiClient.defaultParams()).url("new_car/list")
                .enqueue(NewCarListCallback(success, onFailure))
    }


    /**
     * There is no onFailed override here, so a failed request never reaches callBack; a null body
     * is passed on as the text "null".
     */
    class MixedCountCallback(private val map: Map<String, String>, private val callBack: (result: String) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(t: JsonObject?) {
            callBack.invoke(t.toString())
        }
    }

    class CarListCallback(
        private val map: Map<String, String>,
        private val success: (result: JsonObjectInfo<CarListInfo>?) -> Unit,
        private val onFailure: ((msg: String?) -> Unit)?
    ) : HttpClient.HttpCallback<JsonObjectInfo<CarListInfo>>() {

        override fun onSuccess(t: JsonObjectInfo<CarListInfo>?) = success.invoke(t)

        override fun onFailed(msg: String?) {
            onFailure?.invoke(msg)
        }

    }

    class HomeCarListCallback(
        private val map: Map<String, String>,
        private val success: (result: JsonObjectInfo<CarListInfo>?) -> Unit,
        private val onFailure: ((msg: String?) -> Unit)?
    ) : HttpClient.HttpCallback<JsonObjectInfo<CarListInfo>>() {

        override fun onSuccess(t: JsonObjectInfo<CarListInfo>?) = success.invoke(t)
        override fun onFailed(msg: String?) {
            onFailure?.invoke(msg)
        }

    }

    class NewCarListCallback(
        private val success: (result: NewCarSaleItem, list: List<NewCarSaleItem.ListInfo>) -> Unit,
        private val onFailure: ((msg: String?) -> Unit)?
    ) : HttpClient.HttpCallback<JsonObjectInfo<NewCarSaleItem>>() {
        /**
         * Success needs HttpClient.isSuccess to accept the response and needs both data and its
         * list to be non-null. Any other case goes to onFailed with the server message, which may
         * itself be null.
         */
        override fun onSuccess(t: JsonObjectInfo<NewCarSaleItem>?) {
            if (!HttpClient.isSuccess(t)) {
                onFailed(t?.msg)
                return
            }
            val data = t?.data
            val list = data?.list
            if (data != null && list != null) {
                success.invoke(data, list)
            } else {
                onFailed(t?.msg)
            }
        }

        override fun onFailed(msg: String?) {
            onFailure?.invoke(msg)
        }
    }


}
