/*
 * Brings the host window back to full opacity when the popup closes, undoing the 0.5 dimming
 * applied before it was shown.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.widget.PopupWindow

/**
 * Restores window alpha when popup closes.
 */

internal class WindowAlphaResetListener(private val context: Context) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        SelectPopup.setWindowAlpha(context, 1.0F)
    }
}
