package com.ralrevel.toc.module.accident_vehicle

import k.s.b_2

/**
 * Stateless Throwable callback that only prints the stack trace.
 */
internal object PrintStackTraceAction : b_2<Throwable> {
    override fun call(e: Throwable) {
        e.printStackTrace()
    }
}
