/*
 * Wraps a lambda as an ItemBinder, so each convert call hands the holder and item to it and drops
 * its result.
 */
package com.ralrevel.toc.module.post

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

internal class ActionListenerAdapter(private val action: (holder: HolderHelper, item: Any?) -> Any) : ItemBinder<Any?> {

    override fun convert(holder: HolderHelper, item: Any?) {
        action(holder, item)
    }

}
