/*
 * Rx error callback for city selection; it only prints the stack trace.
 */
package com.ralrevel.toc.module.myCar

import rx.functions.Action1

object CitySelectErrorHandler : Action1<Throwable> {

    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
