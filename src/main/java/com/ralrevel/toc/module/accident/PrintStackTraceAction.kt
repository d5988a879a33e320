package com.ralrevel.toc.module.accident

import k.s.b_2

/**
 * Prints the stack trace of each throwable it receives; nothing is rethrown.
 */
private object PrintStackTraceAction : b_2<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }

}
