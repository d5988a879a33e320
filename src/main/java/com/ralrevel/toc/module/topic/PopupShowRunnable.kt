package com.ralrevel.toc.module.topic

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import org.jetbrains.anko.dip

internal class PopupShowRunnable(
    private val window: PopupWindow,
    private val anchor: View,
    private val context: Context
) : Runnable {
    /**
     * Runs when posted from showSortPopup, after the delay computed there.
     */
    override fun run() {
        val xOffset = context.dip(5)
        // Gravity.RIGHT aligns the popup to the anchor's right edge. The
        // negative y offset lifts it up over the anchor.
        PopupWindowCompat.showAsDropDown(window, anchor, xOffset, -context.dip(15), Gravity.RIGHT)
    }
}
