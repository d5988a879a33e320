/*
 * An RxJava error action that prints the stack trace of each throwable it receives.
 */
package com.ralrevel.price.widget

import rx.functions.Action1

internal class ThrowablePrinter<T> : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        val instance = ThrowablePrinter<Any>()
    }
}
