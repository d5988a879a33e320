/*
 * Wraps a two-argument lambda as an ItemBinder<Any?>, so each convert call passes the holder and
 * item straight to that lambda.
 */
package com.ralrevel.toc.module.im

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

/**
 * 将 Kotlin Function2 适配为 ItemBinder<Any?> 的辅助类
 */
internal class Function2ConsumerAdapter(
    private val handler: (HolderHelper, Any?) -> Unit
) : ItemBinder<Any?> {
    override fun convert(holder: HolderHelper, item: Any?) {
        handler(holder, item)
    }
}
