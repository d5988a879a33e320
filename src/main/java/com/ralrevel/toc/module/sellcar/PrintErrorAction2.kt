package com.ralrevel.toc.module.sellcar

import k.s.b_2

internal object PrintErrorAction2 : b_2<Throwable> {

    /**
     * Only prints the stack trace; the throwable is otherwise dropped.
     */
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
