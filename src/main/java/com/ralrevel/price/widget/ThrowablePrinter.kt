package com.ralrevel.price.widget

import k.s.b_2

internal class ThrowablePrinter<T> : b_2<Throwable> {
    /**
     * Prints only; the error is not rethrown.
     */
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        /**
         * Stateless, so one shared instance serves every caller.
         */
        val instance = ThrowablePrinter<Any>()
    }
}
