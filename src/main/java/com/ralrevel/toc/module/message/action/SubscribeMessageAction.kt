/*
 * Opens the subscription car list for a subscription message. It first reads sub_id from the
 * message JSON, then fetches the subscription detail and uses the result to decide whether to
 * navigate.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import app.extensions.getString
import app.extensions.isEmptyText
import app.extensions.toastShort
import com.privetor.data.message.MessageType
import com.ralrevel.toc.module.subscribe.SubscriptionApi
import com.ralrevel.toc.module.subscribe.SubscriptionCarListActivity
import org.json.JSONException
import org.json.JSONObject

class SubscribeMessageAction : ActivityMessageAction(SubscriptionCarListActivity::class.java) {

    override fun buildParams(param: String, messageType: MessageType?): Bundle {
        // Builds its own bundle without calling super, so fromNotify and the type params are not
        // added. A JSON error leaves the bundle empty.
        val bundle = Bundle()
        try {
            val condition_field = JSONObject(param.getString("condition_field"))
            val sub_id = condition_field.optString("sub_id")
            bundle.putString("sub_id", sub_id)
        } catch (e: JSONException) {

        }
        return bundle
    }

    override fun open(context: Context) {
        val subId = getParams()?.getString("sub_id")
        // A missing sub_id, including one lost to a parse error, stops with a toast before any
        // request is made.
        if (subId.isEmptyText()) {
            context.toastShort("该订阅不存在")
            return
        }
        SubscriptionApi.fetchSubscriptionDetail(context, subId, success = {
            if (it.status == -1) {
                context.toastShort("该订阅已取消")
            } else {
                getParams()?.putSerializable("sub_info", it)
                super.open(context)
            }
        }, fail = {
            context.toastShort(it)
        })
    }
}
