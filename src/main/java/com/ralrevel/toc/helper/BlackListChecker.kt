/*
 * Asks the user/is_black_list endpoint whether the current user is blocked for one operation code,
 * such as the four constants below, and reports the answer through a Boolean callback.
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.blackList.IsBlackListInfo

/**
 * 功能：黑名单校验工具。
 * 调用 `user/is_black_list` 接口，根据入参 `operation` 判断当前用户是否需要限制某项操作。
 */
object BlackListChecker {

    const val inviteFriend = "invite_friend"
    const val postTopic = "post_topic"
    const val postComment = "post_comment"
    const val goodsExchange = "goods_exchange"

    /**
     * 检查给定 [operation] 对应的黑名单状态。
     *
     * @param context Android Context（用于构建请求），为空时直接返回
     * @param operation 业务操作码，例如 [goodsExchange]
     * @param isBlack 接口返回后的回调，true 表示被拉黑
     */
    fun checkBlackList(context: Context?, operation: String, isBlack: (Boolean) -> Unit) {
        // With a null context no request is sent and isBlack is never called.
        if (context == null) {
            return
        }
        HttpClient.fromContext(context)
            .addParam("operation", operation)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("user/is_black_list")
            .enqueue(BlackListCallback(isBlack))
    }

    private class BlackListCallback(private val isBlack: (Boolean) -> Unit) :
        HttpClient.HttpCallback<JsonObjectInfo<IsBlackListInfo?>?>() {
        override fun onSuccess(info: JsonObjectInfo<IsBlackListInfo?>?) {
            // A failed request or unsuccessful response reports false, so an error is treated as
            // not blacklisted.
            if (!HttpClient.isSuccess(info)) {
                isBlack(false)
                return
            }
            val data: IsBlackListInfo? = info!!.data
            // A null data or null flag also yields false.
            isBlack(data?.isIsBlackList == true)
        }

        override fun onFailed(s: String?) {
            super.onFailed(s)
            isBlack(false)
        }
    }
}
