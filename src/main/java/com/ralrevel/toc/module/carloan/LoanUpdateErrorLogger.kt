/*
 * Rx error action that prints the throwable's stack trace and does nothing else.
 */
package com.ralrevel.toc.module.carloan

import rx.functions.Action1

internal object LoanUpdateErrorLogger: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
