/*
 * Shared Rx error action that prints the throwable's stack trace; callers use its single companion
 * instance.
 */
package com.ralrevel.toc.module.assess.quick

import rx.functions.Action1

internal class ErrorLogger private constructor() : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        val instance = ErrorLogger()
    }
}
