/*
 * Wraps a two-argument function as an ItemBinder; convert forwards the holder and item, discarding
 * the result.
 */
package com.ralrevel.toc.module.traffic

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

internal class Function2Adapter(private val function: (HolderHelper, Any) -> Any) : ItemBinder<Any> {
    override fun convert(holder: HolderHelper, item: Any) {
        function(holder, item)
    }

}
