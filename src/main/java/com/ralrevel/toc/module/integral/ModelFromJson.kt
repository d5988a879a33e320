/*
 * Wraps a Gson JsonObject as a BaseModel by passing its serialized JSON text.
 */
package com.ralrevel.toc.module.integral

import com.privetor.data.BaseModel
import com.google.gson.JsonObject

import rx.functions.Func1
object ModelFromJson : Func1<JsonObject, BaseModel> {
    override fun call(json: JsonObject): BaseModel = BaseModel(json.toString())
}
