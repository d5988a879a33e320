/*
 * Parses the model's data field into a JSONObject for the task pipeline.
 */
package com.ralrevel.toc.module.integral

import com.privetor.data.BaseModel

import rx.functions.Func1
import org.json.JSONObject

object ModelDataParser : Func1<BaseModel, JSONObject> {
    override fun call(model: BaseModel) = JSONObject(model.data)
}
