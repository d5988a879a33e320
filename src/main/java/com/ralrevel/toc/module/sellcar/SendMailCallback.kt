/*
 * Handles the notification-mail response. Success is ignored, and failure goes only to the base
 * class handling.
 */
package com.ralrevel.toc.module.sellcar

import app.net.HttpClient

import com.google.gson.JsonObject

/**
 * 发送邮件回调，不需要处理返回数据
 */
class SendMailCallback : HttpClient.HttpCallback<JsonObject>() {

    override fun onSuccess(obj: JsonObject?) {
        // no-op
    }

    override fun onFailed(msg: String?) {
        super.onFailed(msg)
    }
}
