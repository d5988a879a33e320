/*
 * Adapts a two-argument callback to ItemBinder, passing each convert call's holder and item
 * straight to it.
 */
package com.ralrevel.toc.module.vehicle_detection

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

internal class Function2Adapter(private val callback: Function2<HolderHelper?, Any?, Any?>) : ItemBinder<Any?> {
    override fun convert(h: HolderHelper?, t: Any?) {
        callback.invoke(h, t)
    }
}
