/*
 * Reduces a picker's path list to the element at index zero.
 */
package com.ralrevel.toc.module.search

import rx.functions.Func1

internal class FirstPath : Func1<List<String>, String> {
    override fun call(it: List<String>): String {
        return it[0]
    }
}
