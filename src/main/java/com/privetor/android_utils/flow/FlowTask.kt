/*
 * The handle an action receives: the node id, plus the onComplete call that moves the flow on.
 */
package com.privetor.android_utils.flow

interface FlowTask {
    val id: Int

    fun onComplete()
}
