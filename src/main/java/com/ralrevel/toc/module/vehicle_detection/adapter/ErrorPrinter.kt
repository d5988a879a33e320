/*
 * Rx error callback that prints each throwable's stack trace, shared through a single companion
 * instance.
 */
package com.ralrevel.toc.module.vehicle_detection.adapter

import rx.functions.Action1
internal class ErrorPrinter : Action1<Throwable> {

    override fun call(t: Throwable) {
        t.printStackTrace()
    }

    companion object {
        val ERROR_PRINTER = ErrorPrinter()
    }

}
