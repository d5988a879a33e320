/*
 * Lets a plain lambda act as an ItemBinder; convert forwards both arguments unchanged.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

internal class Function2AdapterListener(private val function: (HolderHelper, Any?) -> Unit) : ItemBinder<Any?> {
    override fun convert(helper: HolderHelper, item: Any?) {
        function(helper, item)
    }
}
