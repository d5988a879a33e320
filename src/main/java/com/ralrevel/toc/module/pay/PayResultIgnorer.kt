/*
 * Accepts a JsonObject result, which may be null, and does nothing with it.
 */
package com.ralrevel.toc.module.pay

import com.google.gson.JsonObject
import rx.functions.Action1

object PayResultIgnorer : Action1<JsonObject> {
    override fun call(it: JsonObject?) {
    }
}
