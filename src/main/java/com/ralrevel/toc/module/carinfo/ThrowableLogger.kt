/*
 * Rx error callback that prints each received throwable's stack trace.
 */
package com.ralrevel.toc.module.carinfo

import rx.functions.Action1
internal object ThrowableLogger : Action1<Throwable> {
    override fun call(t: Throwable) = t.printStackTrace()
}
