/*
 * Kotlin wrappers over JsonUtils and its Gson instance that read JSON text into lists, maps,
 * objects or single fields. The parse functions are inline with reified types so a TypeToken can
 * record the element types. Each of them returns null for blank input and swallows every
 * exception, so a caller cannot tell missing data from malformed data. The field getters, hasKey
 * and the toJson extensions delegate straight to JsonUtils.
 */
package com.ralrevel.basic_utils

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Because T is reified, the anonymous TypeToken subclass records Collection<T>, and Gson builds
 * elements of type T.
 */
inline fun <reified T> parseList(json: String?): Collection<T>? {
    val type = object : TypeToken<Collection<T?>?>() {}.getType()
    var find: Collection<T>? = null
    if (JsonUtils.isNotBlank(json)) {
        try {
            // All parse errors are swallowed, so null means blank input and invalid JSON alike.
            find = JsonUtils.gson.fromJson<Collection<T>?>(json, type)
        } catch (ignored: Exception) {
        }
    }
    return find
}

/**
 * 安全获取字符串，失败返回 null
 *
 * @param json json字符
 * @param fieldName 字段Key
 * @return 查询结果，没有返回 null
 */
fun getString(json: String?, fieldName: String?): String? {
    // Null json or fieldName values are passed to JsonUtils as they are.
    return JsonUtils.getString(json, fieldName)
}

/**
 * 安全获取双精度数，失败返回 null
 *
 * @param json json字符
 * @param fieldName 字段Key
 * @return 查询结果，没有返回 null
 */
fun getDouble(json: String?, fieldName: String?): Double? {
    return JsonUtils.getDouble(json, fieldName)
}

/**
 * 安全获取整型数，失败返回 null
 *
 * @param json json字符
 * @param fieldName 字段Key
 * @return 查询结果，没有返回 null
 */
fun getInteger(json: String?, fieldName: String?): Int? {
    return JsonUtils.getInt(json, fieldName)
}

/**
 * 安全获取布尔值，失败返回 null
 *
 * @param json json字符
 * @param fieldName 字段Key
 * @return 查询结果，没有返回 null
 */
fun getBoolean(json: String?, fieldName: String?): Boolean? {
    return JsonUtils.getBoolean(json, fieldName)
}

/**
 * 安全获取集合，失败返回 null
 *
 * @param json json字符
 * @param fieldName 字段Key
 * @return 查询结果，没有返回 null
 * @param <T> 泛型
 */
inline fun <reified T> parseListField(json: String?, fieldName: String?): Collection<T>? {
    val type = object : TypeToken<Collection<T?>?>() {}.getType()
    var find: Collection<T>? = null
    // Both the text and the field name must be non-blank; otherwise the result is null and nothing
    // is parsed.
    if (JsonUtils.isNotBlank(json) && JsonUtils.isNotBlank(fieldName)) {
        try {
            val jsonObject = JsonUtils.parseObject(json)
            if (jsonObject != null) {
                // getAsJsonArray returns null if the field is absent and throws if it is not an
                // array. The catch turns that into null.
                val array = jsonObject.getAsJsonArray(fieldName)
                if (array != null) {
                    find = JsonUtils.gson.fromJson<Collection<T>?>(array, type)
                }
            }
        } catch (ignored: Exception) {
        }
    }
    return find
}

/**
 * 安全获取对象，失败返回 null
 *
 * @param json json字符
 * @param <T> 泛型
 * @return 查询结果，没有返回 null
 */
inline fun <reified T> parseObject(json: String?): T? {
    var t: T? = null
    if (JsonUtils.isNotBlank(json)) {
        try {
            val gson = JsonUtils.gson
            // Only the raw class is passed, so type arguments of T are not captured.
            t = gson.fromJson(json, T::class.java)
        } catch (ignored: Exception) {
        }
    }
    return t
}

/**
 * Round-trips through JSON text: serialises this object with toJsonString, then parses that text
 * into a Gson JsonObject.
 */
fun Any.toJsonObj(): JsonObject? {
    return JsonUtils.parseObject(toJsonString())
}

/**
 * 判断json是否含有key字段
 *
 * @param json json字符
 * @param key 字段Key
 * @return 是否含有key字段
 */
fun hasKey(json: String?, key: String?): Boolean {
    return JsonUtils.hasKey(json, key)
}

/**
 * 转化为String字符
 *
 * @return String
 */
fun Any.toJsonString(): String? {
    return JsonUtils.toJson(this)
}

/**
 * K and V are both reified, so the TypeToken keeps both type arguments.
 */
inline fun <reified K, reified V> parseMap(json: String?): Map<K, V>? {
    val type = object : TypeToken<Map<K?, V?>?>() {}.getType()
    var find: Map<K, V>? = null
    if (JsonUtils.isNotBlank(json)) {
        try {
            // Like parseList, any failure gives null rather than an empty map.
            find = JsonUtils.gson.fromJson<Map<K, V>?>(json, type)
        } catch (ignored: Exception) {
        }
    }
    return find
}
