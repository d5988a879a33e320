/*
 * Rx mapping step that turns a Gson JsonObject back into text and wraps that text in a BaseModel.
 */
package com.ralrevel.toc.module.carloan

import com.privetor.data.BaseModel
import com.google.gson.JsonObject
import rx.functions.Func1

internal object BaseModelMapper: Func1<JsonObject, BaseModel> {
    override fun call(json: JsonObject): BaseModel = BaseModel(json.toString())
}
