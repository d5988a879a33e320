/*
 * Zip combiner that returns the JSON object and drops the paired Long tick.
 */
package com.ralrevel.toc.module.integral

import rx.functions.Func2
import org.json.JSONObject

object FirstArgSelector : Func2<JSONObject, Long, JSONObject> {
    override fun call(first: JSONObject, second: Long): JSONObject {
        return first
    }
}
