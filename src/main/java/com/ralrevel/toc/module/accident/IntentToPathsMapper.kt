package com.ralrevel.toc.module.accident

import android.content.Intent
import com.ralrevel.matisse.Matisse
import rx.functions.Func1
/**
 * 将意图转换为路径列表的映射器
 * Maps intent to list of paths
 */
object IntentToPathsMapper : Func1<Intent, List<String>> {
    /**
     * First mapping step of the album result chain.
     */
    override fun call(data: Intent): List<String> {
        return Matisse.obtainPathResult(data)
    }
}
