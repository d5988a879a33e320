/*
 * Wraps a PopupWindow so a coroutine click handler can dismiss it, ignoring the clicked view.
 */
package com.ralrevel.toc.module.traffic

import android.view.View
import android.widget.PopupWindow
import kotlinx.coroutines.CoroutineScope

internal class DismissPopupCoroutine(private val window: PopupWindow) {

    suspend operator fun CoroutineScope.invoke(v: View?) {
        window.dismiss()
    }

}
