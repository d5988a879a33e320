/*
 * Shared RxJava error callback that prints the stack trace of any throwable it receives.
 */
package com.ralrevel.toc.module.camera

import rx.functions.Action1

val ErrorPrinter = Action1<Throwable> {
    it.printStackTrace()
}
