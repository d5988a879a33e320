/*
 * Rx error action that only prints the received throwable's stack trace.
 */
package com.ralrevel.toc.module.accident

import rx.functions.Action1
private object PrintStackTraceAction : Action1<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }

}
