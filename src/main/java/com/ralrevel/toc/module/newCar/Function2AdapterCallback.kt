/*
 * Adapts a two-argument lambda to ItemBinder: each convert call passes the helper and item
 * straight to it.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

internal class Function2AdapterCallback(private val function: (HolderHelper, Any?) -> Unit) : ItemBinder<Any?> {
    override fun convert(helper: HolderHelper, item: Any?) {
        function(helper, item)
    }
}
