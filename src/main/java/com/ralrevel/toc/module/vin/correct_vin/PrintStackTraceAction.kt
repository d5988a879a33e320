/*
 * Rx error callback that only prints the throwable's stack trace.
 */
package com.ralrevel.toc.module.vin.correct_vin

import rx.functions.Action1

object PrintStackTraceAction : Action1<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
