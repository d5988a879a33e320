/*
 * A no-argument action that detaches one view from its FrameLayout. SellCarHelp stores it to
 * remove the privacy dialog later.
 */
package com.ralrevel.toc.module.sellcar

import android.view.View
import android.widget.FrameLayout

internal class RemoveViewAction(
        private val layout: FrameLayout,
        private val view: View) : () -> Unit {
    override fun invoke() {
        layout.removeView(view)
    }
}
