/*
 * A stateless singleton, so one instance can serve as the error handler of any subscription.
 */
package com.ralrevel.toc.module.sellcar

import rx.functions.Action1
internal object PrintStackTraceAction : Action1<Throwable> {

    /**
     * Only prints the stack trace; the throwable is otherwise dropped.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
