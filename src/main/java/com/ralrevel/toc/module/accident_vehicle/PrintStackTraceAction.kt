/*
 * Prints the stack trace of any error it receives as an Rx callback.
 */
package com.ralrevel.toc.module.accident_vehicle

import rx.functions.Action1
internal object PrintStackTraceAction : Action1<Throwable> {
    override fun call(e: Throwable) {
        e.printStackTrace()
    }
}
