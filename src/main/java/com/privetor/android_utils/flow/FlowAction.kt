/*
 * A unit of work run by a flow node; it must call onComplete on the given task for the flow to
 * advance.
 */
package com.privetor.android_utils.flow

interface FlowAction {
    fun execute(flowTask: FlowTask)
}
