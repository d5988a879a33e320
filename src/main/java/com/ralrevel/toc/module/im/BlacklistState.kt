/*
 * Holds a blacklist state code and maps it to a status message for the chat screen.
 */
package com.ralrevel.toc.module.im

class BlacklistState(
    val state: Int = STATE_BLACKLISTED
) {
    /**
     * Only STATE_UNBLOCKED gives the unblocked message; STATE_BLACKLISTED and any unknown code
     * give the blacklisted one.
     */
    fun describe() = when (state) {
        STATE_UNBLOCKED -> "已取消拉黑，可以正常聊天"
        else -> "已拉黑，TA的消息将被拦截"
    }

    companion object {
        const val STATE_BLACKLISTED = 1
        const val STATE_UNBLOCKED = 2
    }
}
