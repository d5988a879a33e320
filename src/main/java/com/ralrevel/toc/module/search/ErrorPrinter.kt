package com.ralrevel.toc.module.search

import rx.functions.Action1

/**
 * Only prints the stack trace, so a failed pick shows nothing to the user.
 */
internal class ErrorPrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /** The shared printer, for callers that pass ErrorPrinter itself. */
    companion object : Action1<Throwable> {
        /**
         * Only prints the stack trace; the error is neither rethrown nor shown.
         */
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}
