/*
 * Rx error action that prints each Throwable's stack trace and then swallows it.
 */
package com.ralrevel.toc.module.traffic

import rx.functions.Action1

internal object ExceptionPrinter : Action1<Throwable> {
    override fun call(e: Throwable) {
        e.printStackTrace()
    }
}
