package com.ralrevel.toc.component

// Last click time shared by every DebounceClickListener
internal object ClickTimeStore {
    /**
     * One timestamp for all debounced listeners, so a click anywhere blocks every other view for
     * the interval.
     */
    var lastClickTime = 0L
}
