package com.ralrevel.toc.module.accident

import rx.functions.Func1
/**
 * 选择第一个路径的选择器
 * Selects first path from list
 */
object FirstPathSelector : Func1<List<String>, String> {
    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    override fun call(paths: List<String>): String {
        return paths[0]
    }
}
