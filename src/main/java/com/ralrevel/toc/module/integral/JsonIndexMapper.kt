/*
 * Maps an index to the JSON object at that position of the held array.
 */
package com.ralrevel.toc.module.integral

import rx.functions.Func1
import org.json.JSONArray
import org.json.JSONObject

class JsonIndexMapper(val array: JSONArray) : Func1<Int, JSONObject> {
    override fun call(index: Int): JSONObject {
        return array.getJSONObject(index)
    }
}
