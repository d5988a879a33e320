package com.ralrevel.toc.helper

import android.view.View
import android.widget.PopupWindow

/**
 * Closes the popup when the dismiss control is
 * clicked.
 */

internal class PopupDismissClickListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        // Dismissing also fires the dismiss listener, which restores window alpha.
        window.dismiss()
    }
}
