/*
 * Sends the subscription add, delete, update and detail requests through HttpClient, each with
 * ApiClient's default params, and reports the outcome to the caller's lambda through a dedicated
 * HttpCallback class. The add and delete callbacks check the BaseModel envelope first, then read
 * status and error from its data with parseResult. The update callback instead compares a string
 * status to "1" and returns the new sub_key. openSubscription hands a SubscribeInfo to
 * SubscriptionCarListActivity under the "sub_info" extra.
 */
package com.ralrevel.toc.module.subscribe

import android.content.Context
import android.content.Intent
import android.view.Gravity
import app.extensions.toast

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.BaseActivity
import com.privetor.data.BaseModel
import com.privetor.data.JsonObjectInfo
import com.privetor.util.JsonUtil
import com.privetor.util.ToastUtils
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.toValueMap
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.car.SubscribeInfo
import com.google.gson.JsonObject

object SubscriptionApi {
    /**
     * status: bool
     * error: string
     * message: string
     */
    private fun parseResult(rawResult: String, success: (Boolean, message: String?, error: String?) -> Unit) {
        // Reads the three fields from the same raw JSON string; message is passed on, but both
        // callers here ignore it.
        val status = JsonUtil.getBoolean(rawResult, "status")
        val error = JsonUtil.getString(rawResult, "error")
        val message = JsonUtil.getString(rawResult, "message")
        success(status, message, error)
    }

    //region  添加订阅条件
    fun addSubscription(filterConditions: List<Condition>, success: (Boolean) -> Unit) {
        // Builds the request from this object rather than from a context, and sends the condition
        // values merged with the default params; the outcome arrives only through AddCallback.
        HttpClient.fromObject(SubscriptionApi).run {
            url("subscribe_authorized/add")
                .params(toValueMap(filterConditions))
                .params(ApiClient.defaultParams())
                .callback(AddCallback(success))
        }
    }

    /**
     * Reports false when the envelope check fails, when the request fails, or when parseResult's
     * status is false; only a non-empty server error is toasted, centered.
     */
    class AddCallback(private val success: (Boolean) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(t: JsonObject?) {
            val result = BaseModel(t.toString())
            if (!result.trueStatus(Car300Application.getInstance())) {
                success.invoke(false); return
            }
            parseResult(result.data) { apiSuccess, _, error ->
                if (apiSuccess.not() && error.isNullOrEmpty().not()) {
                    ToastUtils.showToastWithDuration(Car300Application.getInstance(), error, Gravity.CENTER)
                }
                success(apiSuccess)
            }
        }

        override fun onFailed(msg: String?) {
            ToastUtils.showToastText(Car300Application.getInstance(), msg)
            success.invoke(false)
        }
    }
    //endregion

    //region   删除订阅条件
    fun deleteSubscriptions(activity: BaseActivity, success: (Boolean) -> Unit, vararg subKeyList: String) {
        // With no keys, nothing is sent and success is never invoked, so callers must not wait on
        // it.
        if (subKeyList.isEmpty()) return

        // Keys are sent as one comma-joined subKey, so "a" and "b" become "a,b".
        HttpClient.fromContext(activity).run {
            url("subscribe_authorized/del")
                .param("subKey", subKeyList.joinToString(","))
                .params(ApiClient.defaultParams())
                .callback(DeleteCallback(activity, success))
        }
    }

    /**
     * Applies the same outcome rules as AddCallback, but the envelope check and the
     * network-failure toast use the passed activity, while the server-error toast still uses the
     * application context.
     */
    class DeleteCallback(private val activity: BaseActivity, private val success: (Boolean) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(t: JsonObject?) {
            val result = BaseModel(t.toString())
            if (!result.trueStatus(activity)) {
                success.invoke(false); return
            }
            parseResult(result.data) { apiSuccess, _, error ->
                if (apiSuccess.not() && error.isNullOrEmpty().not()) {
                    ToastUtils.showToastWithDuration(Car300Application.getInstance(), error, Gravity.CENTER)
                }
                success(apiSuccess)
            }
        }

        override fun onFailed(msg: String?) {
            ToastUtils.showToastText(activity, msg)
            success.invoke(false)
        }
    }
    //endregion

    //region   修改订阅条件
    fun updateSubscription(activity: BaseActivity, subId: String?, filterConditions: List<Condition>?, success: (String?) -> Unit) {
        HttpClient.fromContext(activity)
            .url("subscribe_authorized/update")
            .param("id", subId)
            .params(toValueMap(filterConditions))
            .params(ApiClient.defaultParams())
            .callback(UpdateCallback(activity, success))
    }

    /**
     * Reports the new sub_key on success, or null on envelope failure, network failure or a
     * rejected update.
     */
    class UpdateCallback(private val activity: BaseActivity, private val success: (String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(t: JsonObject?) {
            val result = BaseModel(t.toString())
            if (!result.trueStatus(activity)) {
                success.invoke(null); return
            }
            val apiInfo = result.data
            // Status is compared as the string "1"; any other value, including a missing one,
            // counts as a rejection.
            val isSuccess = JsonUtil.getString(apiInfo, "status") == "1"
            val msg = JsonUtil.getString(apiInfo, "msg")
            if (isSuccess) {
                val newSubKey = JsonUtil.getString(result.data, "sub_key")
                success(newSubKey)
            } else if (msg.isNullOrEmpty().not()) {
                // A rejection with a message reuses onFailed, which toasts it and reports null;
                // without a message, null is reported without a toast.
                onFailed(msg)
            } else {
                success.invoke(null)
            }
        }

        override fun onFailed(msg: String?) {
            ToastUtils.showToastText(activity, msg)
            success.invoke(null)
        }
    }
    //endregion

    //region   查看订阅条件
    fun openSubscription(context: Context, initSub: SubscribeInfo) {
        // Status -1 marks a cancelled subscription, so only a toast is shown and no screen opens.
        if (initSub.status == -1) {
            toast(context, "该订阅已取消")
            return
        }
        context.startActivity(
            Intent(context, SubscriptionCarListActivity::class.java)
                .putExtra("sub_info", initSub)
        )
    }

    fun fetchSubscriptionDetail(context: Context, id: String?, success: (SubscribeInfo) -> Unit, fail: ((String?) -> Unit)? = null) {
        HttpClient.fromContext(context)
            .url("subscribe_authorized/detail")
            .params(ApiClient.defaultParams())
            .param("id", id)
            .get(DetailCallback(fail, success))
    }

    class DetailCallback(private val error: ((String?) -> Unit)?, private val success: (SubscribeInfo) -> Unit) : HttpClient.HttpCallback<JsonObjectInfo<SubscribeInfo>>() {
        override fun onSuccess(t: JsonObjectInfo<SubscribeInfo>?) {
            // When HttpClient.isSuccess rejects the response, the optional error lambda gets its
            // msg, or null if the response itself is null.
            if (HttpClient.isSuccess(t).not()) {
                error?.invoke(t?.msg)
                return
            }
            success.invoke(t!!.data)
        }

        override fun onFailed(msg: String?) {
            error?.invoke(msg)
        }
    }
    //endregion

}
