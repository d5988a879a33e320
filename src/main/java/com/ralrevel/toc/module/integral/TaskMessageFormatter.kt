/*
 * Builds the two-line toast text: task_name, then 积分+ followed by the score.
 */
package com.ralrevel.toc.module.integral

import rx.functions.Func1
import org.json.JSONObject

object TaskMessageFormatter : Func1<JSONObject, String> {
    override fun call(json: JSONObject) = "${json.getString("task_name")}\n积分+${json.getInt("score")}"
}
