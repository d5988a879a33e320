/*
 * Rx error callback for model selection; it only prints the stack trace.
 */
package com.ralrevel.toc.module.myCar

import rx.functions.Action1

object ModelSelectErrorHandler : Action1<Throwable> {

    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
