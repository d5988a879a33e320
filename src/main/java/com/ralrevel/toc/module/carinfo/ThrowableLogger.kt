package com.ralrevel.toc.module.carinfo

import k.s.b_2

/**
 * Error callback for the pay-result chain; it only prints the stack trace.
 */
internal object ThrowableLogger : b_2<Throwable> {
    override fun call(t: Throwable) = t.printStackTrace()
}
