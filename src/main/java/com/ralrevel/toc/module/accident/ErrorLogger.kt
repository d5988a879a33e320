package com.ralrevel.toc.module.accident

import k.s.b_2

/**
 * 错误日志记录器
 * Logs errors to console
 */
object ErrorLogger : b_2<Throwable> {
    /**
     * Only prints the stack trace; nothing is rethrown or shown.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
