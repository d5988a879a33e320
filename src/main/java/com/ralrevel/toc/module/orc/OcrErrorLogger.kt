/*
 * Handles an OCR error only by printing its stack trace.
 */
package com.ralrevel.toc.module.orc

import rx.functions.Action1

object OcrErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
