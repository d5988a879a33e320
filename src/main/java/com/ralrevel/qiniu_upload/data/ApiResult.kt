/*
 * Parses the body once in init into read-only fields. Null or malformed input becomes an empty
 * object, giving code -1, null msg and data, and isSuccess false.
 */
package com.ralrevel.qiniu_upload.data

import org.json.JSONObject

/**
 * The backend's envelope {status, code, msg, data}: success is status true or code 1 or 2000;
 * data is kept as its JSON text.
 */
class ApiResult(json: String?) {
    val code: Int
    val msg: String?
    val data: String?
    val isSuccess: Boolean

    init {
        val obj = try {
            JSONObject(json ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        code = obj.optInt("code", -1)
        msg = obj.optString("msg", null)
        data = if (obj.isNull("data")) null else obj.optString("data")
        isSuccess = obj.optBoolean("status", false) || code == 1 || code == 2000
    }
}
