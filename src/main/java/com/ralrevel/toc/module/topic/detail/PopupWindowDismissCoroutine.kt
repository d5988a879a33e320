/*
 * Wraps a PopupWindow so a coroutine can close it by calling this object.
 */
package com.ralrevel.toc.module.topic.detail

import android.view.View
import android.widget.PopupWindow

class PopupWindowDismissCoroutine(private val window: PopupWindow)  {
    /**
     * The View argument is ignored; any call just dismisses the window.
     */
    suspend operator fun invoke(view : View?) = window.dismiss()
}
