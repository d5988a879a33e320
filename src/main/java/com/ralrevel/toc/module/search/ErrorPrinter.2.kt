package com.ralrevel.toc.module.search

import rx.functions.Action1
object ErrorPrinter : Action1<Throwable> {
    /**
     * Only prints the stack trace; the error is neither rethrown nor shown.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }

}
