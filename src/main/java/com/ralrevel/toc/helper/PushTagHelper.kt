/*
 * Links the signed-in user to the Umeng push service. It adds or removes an alias built from the
 * user's common id, and it fetches the user's push groups from the server and adds them as tags.
 * All Umeng callbacks only log their outcome, so failures are neither retried nor passed on.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.util.Log
import app.extensions.getString
import app.net.HttpClient
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

object PushTagHelper {

    @JvmStatic
    fun registerPushAlias(context: Context) {
        val userId = CurrentUser.commonId
        // No alias is added while the common id is empty; the alias type must match the one used
        // in unregisterPushAlias for the removal to find it.
        if (userId.isEmpty()) return
        PushAgent.getInstance(context).addAlias(userId, "DEFAULT", AddAliasCallback)
    }

    fun unregisterPushAlias(context: Context) {
        val userId = CurrentUser.commonId
        if (userId.isEmpty()) return
        PushAgent.getInstance(context).deleteAlias(userId, "DEFAULT", RemoveAliasCallback)
    }

    fun syncPushTags(context: Context) {
        val userId = CurrentUser.userId
        // Uses userId, not the commonId used for aliases, and skips the request when it is blank.
        if (AppUtils.isBlank(userId)) return
        HttpClient.fromObject(this)
            .param("name_key", "che300_c2c")
            .param("user_id", userId)
            .param("is_register", "1")
            .url(DataLoader.getOpenURL() + "api/push/get_groups")
            .request(object : HttpClient.HttpCallback<JsonObject>() {

                override fun onSuccess(`object`: JsonObject?) {
                    if (`object` == null) return
                    val baseModel = BaseModel(`object`.toString())
                    if (!baseModel.status) return
                    val jsonObject = baseModel.data ?: return
                    // The groups field is itself a JSON string that is parsed into a list; a
                    // missing field, missing data or false status ends the sync without any
                    // report.
                    val groupStr = jsonObject.getString("groups") ?: return
                    val groups: ArrayList<String>? = JsonUtil.parseList(groupStr, object : TypeToken<java.util.ArrayList<String>>() {}) as ArrayList<String>?
                    if (groups == null) return
                    val tagManager = PushAgent.getInstance(context).tagManager
                    // Every group name is added as a tag in one call, and existing tags are not
                    // removed first.
                    tagManager.addTags(TagAddCallback, *groups.toTypedArray())
                }
            })
    }

    private object AddAliasCallback : UTrack.ICallBack {
        override fun onMessage(isSuccess: Boolean, s: String?) {
            Log.d("umeng", "addAlias $isSuccess $s")
        }
    }

    private object RemoveAliasCallback : UTrack.ICallBack {
        override fun onMessage(isSuccess: Boolean, s: String?) {
            Log.d("umeng", "removeAlias $isSuccess $s")
        }
    }

    private object TagAddCallback : TagManager.TCallBack {
        override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {
            Log.d("umeng", "getTagManager add" + isSuccess)
        }
    }

}
