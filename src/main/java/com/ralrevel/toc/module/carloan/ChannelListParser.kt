/*
 * Rx mapping step that parses a JSON string into a list. The target type is taken from
 * ChannelListTypeToken and reduced to a raw type before Gson parses it.
 */
package com.ralrevel.toc.module.carloan

import gson.adapter.TypeUtils
import com.privetor.data.carloan.CarloanChannelInfo
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import rx.functions.Func1

internal object ChannelListParser: Func1<String, ArrayList<CarloanChannelInfo>> {
    override fun call(json: String): ArrayList<CarloanChannelInfo> {
        val gson = Gson()
        val listToken = ChannelListTypeToken()
        val listType = listToken.type
        // A parameterized token type gives its rawType directly, and any other type goes through
        // TypeUtils.toRawType.
        val resultType = if (listType is ParameterizedType && TypeUtils.isParameterized(listType)) {
            listType.rawType
        } else {
            TypeUtils.toRawType(listType)
        }
        return gson.fromJson(json, resultType)
    }
}
