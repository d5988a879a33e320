/*
 * Posted as a Runnable; when run, it jumps the given ListView straight to the stored position with
 * setSelection.
 */
package com.ralrevel.toc.module.topic

import android.widget.ListView

internal class ListSelectRunnable(
    private val listView: ListView,
    private val position: Int
) : Runnable {
    override fun run() {
        this.listView.setSelection(this.position)
    }
}
