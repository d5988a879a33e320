/*
 * Turns a JSON reply string into a success flag plus the data and msg strings; malformed JSON or
 * absent keys never throw and simply leave false and null.
 */
package com.ralrevel.update.model

import org.json.JSONException
import org.json.JSONObject

//解析返回的json串
class ApiResponse(json: String) {
    var success: Boolean = false
    var data: String? = null
    var msg: String? = null

    init {
        var jsonObject = JSONObject()
        try {
            jsonObject = JSONObject(json)
        } catch (e: JSONException) {
            //非json时使用空对象继续
        }

        // A missing or non-integer code becomes -1, which none of the accepted codes (2000, 1,
        // 200, 0) match, so success stays false.
        val code: Int = try {
            jsonObject.getInt("code")
        } catch (e: JSONException) {
            e.printStackTrace()
            -1
        }

        success = code == 2000 || code == 1 || code == 200 || code == 0
        try {
            data = jsonObject.getString("data")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            msg = jsonObject.getString("msg")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
