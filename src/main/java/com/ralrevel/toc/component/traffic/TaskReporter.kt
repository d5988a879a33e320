package com.ralrevel.toc.component.traffic

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder

// Adapts a Kotlin function to the ItemBinder interface.
internal class TaskReporter(private val invoker: (holder: HolderHelper, bean: Any?) -> Unit) : ItemBinder<Any?> {
  /**
   * Passes the holder and item straight to the wrapped function, unchanged.
   */
  override fun convert(holder: HolderHelper, item: Any?) {
    invoker(holder, item)
  }
}
