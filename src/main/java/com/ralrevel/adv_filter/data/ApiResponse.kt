/*
 * Turns a JSON reply, or null or malformed text read as an empty object, into a success flag, a
 * data string and a message.
 */
package com.ralrevel.adv_filter.data

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class ApiResponse(json: String?) {
    var success: Boolean
    var data: String?
    var message: String?

    init {
        val jsonObj: JSONObject = try {
            JSONObject(json ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
        var status = -1
        // An integer "status" takes priority; "code" is read only when "status" is missing or not
        // numeric, and otherwise status stays -1.
        try {
            status = jsonObj.getInt("status")
        } catch (e: JSONException) {
            try {
                status = jsonObj.getInt("code")
            } catch (e2: JSONException) {
                // ignore
            }
        }
        // Numeric 1 or 2000 means success and 0 means failure; any other case, e.g.
        // {"status":true}, is decided by a boolean "status".
        success = when (status) {
            0 -> false
            1, 2000 -> true
            else -> jsonObj.optBoolean("status", false)
        }
        data = jsonObj.optString("data", null)
        message = jsonObj.optString("msg")
        // The message falls back from msg to message to error, and ends empty if none of them is
        // set.
        if (TextUtils.isEmpty(message)) {
            message = jsonObj.optString("message")
        }
        if (TextUtils.isEmpty(message)) {
            message = jsonObj.optString("error")
        }
    }
}
