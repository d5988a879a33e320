/*
 * IMUI calls more() at the top and then waits for oldMsgs or allInit.
 */
package com.branerio.imui.interfaces

/** Asked by the chat view for the next page of older messages. */
interface IMoreOldMsgListener {
    fun more()
}
