/*
 * Rx mapping step that reads the "channel" string from a BaseModel's data, and the result may be
 * null.
 */
package com.ralrevel.toc.module.carloan

import app.extensions.getString

import com.privetor.data.BaseModel
import rx.functions.Func1

internal object ChannelExtractor: Func1<BaseModel, String?> {
    override fun call(model: BaseModel): String? = model.data.getString("channel")
}
