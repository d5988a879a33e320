/*
 * Rx error action that only prints the stack trace and changes no views.
 */
package com.ralrevel.toc.module.carloan

import rx.functions.Action1

internal object LoanRefreshErrorLogger: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
