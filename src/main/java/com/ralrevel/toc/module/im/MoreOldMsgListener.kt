/*
 * Forwards IMUI's request for older messages to LoadMoreLambda with keepPosition false.
 */
package com.ralrevel.toc.module.im

import com.branerio.imui.interfaces.IMoreOldMsgListener

class MoreOldMsgListener internal constructor(private val loader: LoadMoreLambda) : IMoreOldMsgListener {
    override fun more() = loader.invoke(false)
}
