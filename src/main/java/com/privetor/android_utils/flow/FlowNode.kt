/*
 * Adapts a FlowAction to the controller: start stores the completion listener and runs the action,
 * and onComplete forwards to the most recently stored listener.
 */
package com.privetor.android_utils.flow

internal class FlowNode constructor(override val id: Int, private val action: FlowAction) :
    FlowTask {

    private var listener: CompletionListener? = null

    fun interface CompletionListener {
        fun onDone()
    }

    fun start(callback: CompletionListener) {
        listener = callback
        action.execute(this)
    }

    override fun onComplete() {
        listener?.onDone()
    }
}
