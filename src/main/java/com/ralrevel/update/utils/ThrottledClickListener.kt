/*
 * Click listener that passes a click to onSingleClick only when more than 600 ms have passed since
 * the last accepted click.
 */
package com.ralrevel.update.utils

import android.view.View

/**
 * 用于防抖点击的OnClickListener
 *
 */
abstract class ThrottledClickListener : View.OnClickListener {
    private val debounceInterval = 600
    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // With clicks at 1000 ms and 1500 ms, the second is dropped.
        if (currentTime - lastClickTime > debounceInterval) {
            lastClickTime = currentTime
            onSingleClick(v)
        }
    }

    protected abstract fun onSingleClick(v: View?)
}
