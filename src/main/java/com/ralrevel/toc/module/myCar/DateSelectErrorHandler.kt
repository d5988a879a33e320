/*
 * Rx error callback for date selection; it only prints the stack trace.
 */
package com.ralrevel.toc.module.myCar

import rx.functions.Action1

object DateSelectErrorHandler : Action1<Throwable> {

    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
