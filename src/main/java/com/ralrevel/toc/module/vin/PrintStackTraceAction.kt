/*
 * An RxJava error callback that prints each received throwable's stack trace.
 */
package com.ralrevel.toc.module.vin

import rx.functions.Action1

internal object PrintStackTraceAction : Action1<Throwable> {
    override fun call(t: Throwable) = t.printStackTrace()
}
