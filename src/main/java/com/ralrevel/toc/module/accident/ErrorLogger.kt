package com.ralrevel.toc.module.accident

import rx.functions.Action1
/**
 * 错误日志记录器
 * Logs errors to console
 */
object ErrorLogger : Action1<Throwable> {
    /**
     * Only prints the stack trace; nothing is rethrown or shown.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
