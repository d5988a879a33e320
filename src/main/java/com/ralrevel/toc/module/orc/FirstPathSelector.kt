/*
 * Returns the first path in the list; an empty list throws IndexOutOfBoundsException.
 */
package com.ralrevel.toc.module.orc

import rx.functions.Func1

object FirstPathSelector : Func1<List<String>, String> {
    override fun call(it: List<String>): String {
        return it[0]
    }
}
