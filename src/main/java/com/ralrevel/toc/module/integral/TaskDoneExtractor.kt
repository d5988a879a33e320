/*
 * Pulls the task_done array from the reply data; throws JSONException when it is absent.
 */
package com.ralrevel.toc.module.integral

import rx.functions.Func1
import org.json.JSONArray
import org.json.JSONObject

object TaskDoneExtractor : Func1<JSONObject, JSONArray> {
    override fun call(json: JSONObject) = json.getJSONArray("task_done")
}
