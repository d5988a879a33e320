/*
 * Deletes an order through one POST request run in the caller's coroutine scope and reports the
 * outcome through exactly one of two callbacks. requestDelete suspends until the HTTP callback
 * resumes it with the response JSON as text, or with null on failure. deleteOrder then chooses
 * success or error from that text.
 */
package com.ralrevel.toc.module.order

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.data.BaseModel
import com.ralrevel.basic_utils.JsonUtils
import com.ralrevel.basic_utils.StrUtils
import com.google.gson.JsonObject

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object OrderDeleter {
    @JvmStatic
    fun deleteOrder(scope: CoroutineScope, businessType: String, orderId: String?, success: () -> Unit, error: (refresh: Boolean, msg: String) -> Unit) {
        // A null or blank id returns at once, and neither callback is called.
        if (StrUtils.isBlank(orderId)) return
        scope.launch {
            val result = requestDelete(businessType, orderId!!)
            // If the scope was cancelled while the request ran, neither callback is called.
            if (!isActive) return@launch

            // Null comes from a failed request or an empty response body; refresh is false.
            if (result == null) {
                error(false, "网络开小差了，请检查网络！")
                return@launch
            }

            val baseModel = BaseModel(result)
            if (!baseModel.status) {
                error(false, baseModel.msg)
                return@launch
            }

            val isDeleted = JsonUtils.getBoolean(baseModel.data, "is_deleted")
            // Only an explicit true counts as deleted; false or a missing value reports an error
            // with refresh set to true.
            if (isDeleted == true) {
                success()
            } else {
                error(true, baseModel.msg)
            }
        }
    }


    private suspend fun requestDelete(businessType: String, orderId: String): String? = suspendCancellableCoroutine { continuation ->
        HttpClient.fromObject(this)
                .url("api/lib/common_order/delete_order")
                .post()
                .params(ApiClient.defaultParams())
                .param("order_id", orderId)
                .param("business_type", businessType)
                .enqueue(DeleteOrderCallback(continuation))
    }

    internal class DeleteOrderCallback(private val continuation: CancellableContinuation<String?>) : HttpClient.HttpCallback<JsonObject>() {
        /**
         * The library's error message is dropped, so deleteOrder shows its own network message
         * instead.
         */
        override fun onFailed(errorMsg: String?) {
            continuation.resume(null)
        }

        override fun onSuccess(t: JsonObject?) {
            continuation.resume(t?.toString())
        }
    }

}
