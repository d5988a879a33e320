/*
 * Parses and produces JSON text: Gson maps text to classes or lists and objects back to text,
 * while org.json reads single fields by key. Most helpers catch the failure, print it and return
 * null, so callers must handle null; the reified fromJson and the JsonUtil-backed getters do not
 * catch here. Each call builds its own Gson or JSONObject, so reading several keys parses the text
 * once per key.
 */
package app.extensions

import com.privetor.util.JsonUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Null comes back both for a JSON null literal and for text Gson rejects as malformed.
 */
fun <T> String.fromJson(clazz: Class<T>): T? {
    var value: T?
    try {
        // Only JsonSyntaxException is caught; any other Gson failure still reaches the caller.
        value = Gson().fromJson(this, clazz)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
        return null
    }
    return value
}

fun <T> String.fromJson(typeToken: TypeToken<List<T>>): List<T>? {
    var list: List<T>?
    try {
        // Any exception yields null, unlike the Class overload.
        list = Gson().fromJson<List<T>>(this, typeToken.type)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return list
}

/**
 * Delegates to JsonUtil, which decides how a missing key or unparsable text is answered.
 */
fun String.getBoolean(key: String): Boolean {
    return JsonUtil.getBoolean(this, key)
}

/**
 * Returns null, without logging, when the key is missing or its value is not numeric.
 */
fun String.getDouble(key: String): Double? {
    var value: Double?
    try {
        // JSONObject.getDouble also accepts a numeric string such as "2.5" and converts it.
        value = JSONObject(this).getDouble(key)
    } catch (e: JSONException) {
        return null
    }
    return value
}

fun String.getInt(key: String): Int {
    return JsonUtil.getInt(this, key)
}

fun String.getObject(key: String): Any? {
    var value: Any?
    try {
        // A JSON null value comes back as JSONObject.NULL, not Kotlin null; null means unparsable
        // text or a missing key.
        value = JSONObject(this).get(key)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return value
}

fun String.getString(key: String): String? {
    return JsonUtil.getString(this, key)
}

/**
 * Null when the text is not a JSON array, which includes text holding a JSON object.
 */
fun String.toJSONArray(): JSONArray? {
    var array: JSONArray?
    try {
        array = JSONArray(this)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return array
}

fun String.toJSONObject(): JSONObject? {
    var jsonObject: JSONObject?
    try {
        jsonObject = JSONObject(this)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return jsonObject
}

fun Any.toJson(): String? {
    var json: String?
    try {
        json = Gson().toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return json
}

/** The JSON text parsed into T, generic arguments included; malformed JSON throws. */
inline fun <reified T> String.fromJson(): T = Gson().fromJson<T>(this, object : TypeToken<T>() {}.type)

/** Same as [String.getString], for callers that pass the JSON text. */
@JvmName("getStringOf")
fun getString(json: String, key: String): String? = json.getString(key)
