/*
 * Rx mapping step that turns a channel list into a visibility flag for ChannelVisibilityHandler.
 */
package com.ralrevel.toc.module.carloan

import com.privetor.data.carloan.CarloanChannelInfo
import rx.functions.Func1

internal class NonEmptyChannelMapper(
    private val handler: ChannelVisibilityHandler
): Func1<ArrayList<CarloanChannelInfo>, Boolean> {
    override fun call(channels: ArrayList<CarloanChannelInfo>): Boolean {
        // An empty list gives false, which makes the handler show the no-channel text. Any element
        // gives true.
        val visible = !channels.isEmpty()
        return handler(visible)
    }
}
