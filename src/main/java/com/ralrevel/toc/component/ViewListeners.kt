/*
 * Each builder creates fresh callbacks, lets init assign the handlers, then registers them. Each
 * call therefore adds another listener rather than replacing one.
 */
package com.ralrevel.toc.component

import android.widget.TextView
import com.google.android.material.tabs.TabLayout

inline fun TextView.onTextChangedListener(init: TextWatcherCallbacks.() -> Unit) {
    val callbacks = TextWatcherCallbacks()
    callbacks.init()
    this.addTextChangedListener(callbacks)
}

inline fun TabLayout.onTabSelectedListener(init: TabSelectionCallbacks.() -> Unit) {
    val callbacks = TabSelectionCallbacks()
    callbacks.init()
    this.addOnTabSelectedListener(callbacks)
}
