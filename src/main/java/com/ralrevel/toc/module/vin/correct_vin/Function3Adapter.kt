/*
 * Wraps a three-argument lambda as a PositionBinder, so each convert call passes holder, item and
 * position straight to it.
 */
package com.ralrevel.toc.module.vin.correct_vin

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder

internal class Function3Adapter<T>(private val function: (HolderHelper, T, Int) -> Unit) :
    PositionBinder<T> {

    override fun convert(holder: HolderHelper, item: T, position: Int) {
        function(holder, item, position)
    }
}
