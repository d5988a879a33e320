/*
 * Turns a HolderHelper-receiver lambda into an ItemBinder whose convert simply runs that lambda
 * with the holder and item.
 */
package com.ralrevel.toc.module.subscribe

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

class BindListener(
    private val function: HolderHelper.(item: Any?) -> Unit
) : ItemBinder<Any> {
    override fun convert(holder: HolderHelper, item: Any?) {
        function.invoke(holder, item)
    }
}
