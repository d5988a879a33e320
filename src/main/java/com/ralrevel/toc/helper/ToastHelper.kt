/*
 * Identity: returns the very Toast it is given, unchanged.
 */
package com.ralrevel.toc.helper

import android.widget.Toast

/**
 * Prepares a custom toast before it is configured. The platforms the app runs on drop a toast
 * whose window is gone by themselves, so the toast is used as it is.
 */
object ToastHelper {
    @JvmStatic
    fun wrap(toast: Toast): Toast = toast
}
