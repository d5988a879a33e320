/*
 * Rx error action that switches the screen to its bad-network state through NetworkStateToggle,
 * then prints the stack trace.
 */
package com.ralrevel.toc.module.carloan

import rx.functions.Action1

internal class LoanLoadErrorAction(
    private val networkToggle: NetworkStateToggle
): Action1<Throwable> {
    override fun call(throwable: Throwable) {
        networkToggle(false)
        throwable.printStackTrace()
    }
}
