/*
 * Rx mapping step that passes a BaseModel's status to ChannelVisibilityHandler and returns that
 * same status.
 */
package com.ralrevel.toc.module.carloan

import com.privetor.data.BaseModel
import rx.functions.Func1

internal class ChannelStatusMapper(
    private val handler: ChannelVisibilityHandler
): Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = handler(model.status)
}
