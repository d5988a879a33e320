/*
 * Handles a pay error only by printing its stack trace.
 */
package com.ralrevel.toc.module.pay

import rx.functions.Action1

object PayErrorLogger : Action1<Throwable> {
    override fun call(it: Throwable) {
        it.printStackTrace()
    }
}
