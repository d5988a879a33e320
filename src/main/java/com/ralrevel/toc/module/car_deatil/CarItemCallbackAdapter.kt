/*
 * Adapts a lambda into an ItemBinder, passing every holder and item from convert straight to the
 * callback.
 */
package com.ralrevel.toc.module.car_deatil

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

class CarItemCallbackAdapter<T>(private val callback: (holder: HolderHelper, item: Any?) -> Unit) : ItemBinder<T> {

    override fun convert(holder: HolderHelper, item: T) {
        callback(holder, item)
    }
}
