/*
 * Wraps a lambda as an ItemBinder: convert passes the holder and item to it and discards its
 * result.
 */
package com.ralrevel.toc.module.support

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

private class Function2Subscriber(private val action: (HolderHelper, Any) -> Any) : ItemBinder<Any> {
    override fun convert(holder: HolderHelper, item: Any) {
        action(holder, item)
    }
}
