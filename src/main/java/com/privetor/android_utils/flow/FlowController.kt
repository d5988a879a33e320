/*
 * Runs FlowNodes one after another in the ascending key order that SparseArray keeps, starting
 * each node only when the previous one reports completion. The Builder collects nodes keyed by id,
 * along with a callback. start walks from the smallest key through the callback sequence onReset,
 * then onNodeStart for each node, then onFinish. A node that never completes stalls the flow.
 */
package com.privetor.android_utils.flow

import android.util.SparseArray

/**
 * 工作流程控制器。
 * 当工作流中某任务需要执行一段时间后才执行工作流中的下一个任务，可以使用该类。
 */
internal class FlowController internal constructor(flowNodes: SparseArray<FlowNode>) {
    private val nodes: SparseArray<FlowNode> = flowNodes
    private var callback: FlowCallback? = null

    interface FlowCallback {
        fun onReset()
        fun onNodeStart(nodeId: Int)
        fun onFinish()
    }

    companion object {
        class Builder {
            private val nodes = SparseArray<FlowNode>()
            private var callback: FlowCallback? = null

            fun build(): FlowController = FlowController(nodes).apply {
                setCallback(this@Builder.callback)
            }

            fun setCallback(callback: FlowCallback): Builder {
                this.callback = callback
                return this
            }

            fun addNode(node: FlowNode): Builder {
                nodes.append(node.id, node)
                return this
            }
        }
    }

    private fun runNext(nodeIndex: Int) {
        val next = nodeIndex + 1
        // An index past the end is handled whether the lookup throws or yields null; either way
        // the flow ends with onFinish.
        val nextNode = try {
            nodes.valueAt(next)
        } catch (e: Exception) {
            callback?.onFinish()
            return
        }

        if (nextNode != null) {
            callback?.onNodeStart(nextNode.id)
            // With ids 3 and 7, id 3 sits at index 0, so its completion runs index 1 (id 7), and
            // that completion reaches index 2, which finishes the flow.
            nextNode.start { runNext(next) }
            return
        }

        callback?.onFinish()
    }

    @Suppress("SameParameterValue")
    private fun startNode(nodeId: Int) {
        callback?.onReset()
        val index = nodes.indexOfKey(nodeId)

        if(index == -1){
            callback?.onFinish()
            return
        }

        val node = nodes.valueAt(index)
        if (node != null) {
            callback?.onNodeStart(node.id)
            node.start { runNext(index) }
            return
        }

        callback?.onFinish()
    }

    /**
     * Progress is tracked by index, so removing a node while a flow runs shifts which node comes
     * next.
     */
    fun removeNode(id: Int) {
        nodes.remove(id)
    }

    fun setCallback(callback: FlowCallback?) {
        this.callback = callback
    }

    fun start() = startNode(nodes.keyAt(0))
}
