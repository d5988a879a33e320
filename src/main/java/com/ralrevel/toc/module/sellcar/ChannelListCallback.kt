/*
 * Turns the sell-channel response into SellCarChannelInfo objects and hands them to the callback.
 * A null body or a failed request yields null, while an empty array yields an empty list.
 */
package com.ralrevel.toc.module.sellcar

import app.net.HttpClient

import com.privetor.data.SellCarChannelInfo
import com.google.gson.JsonArray
import org.json.JSONArray
import org.json.JSONObject

class ChannelListCallback(private val callback: (List<SellCarChannelInfo>?) -> Unit) : HttpClient.HttpCallback<JsonArray>() {

    override fun onSuccess(obj: JsonArray?) {
        if (obj == null) {
            callback(null)
            return
        }
        // The Gson array is converted to org.json so that each field can be read with optString,
        // which gives an empty string for a missing key instead of throwing.
        val array = JSONArray(obj.toString())
        val channels = mutableListOf<SellCarChannelInfo>()
        for (i in 0 until array.length()) {
            val value: JSONObject = array.getJSONObject(i)
            val channel = SellCarChannelInfo()
            channel.setChannelName(value.optString("channel_name"))
            channel.setAliasName(value.optString("alias_name"))
            channel.setChannelDesc(value.optString("channel_desc"))
            channel.setPlatformDesc(value.optString("platform_desc"))
            channel.setChooseTimes(value.optString("choose_times"))
            channel.setCashReturn(value.optString("cash_return"))
            channel.setChannelType(value.optString("channel_type"))
            channel.setCarMile(value.optString("car_mile"))
            channel.setCarAge(value.optString("car_age"))
            // The "special_tags_str" key feeds setSpecialTags, so the tags arrive as a single
            // string, not as a list.
            channel.setSpecialTags(value.optString("special_tags_str"))
            channel.setLogo(value.optString("logo"))
            channels.add(channel)
        }
        callback.invoke(channels)
    }

    override fun onFailed(msg: String?) {
        callback.invoke(null)
    }
}
