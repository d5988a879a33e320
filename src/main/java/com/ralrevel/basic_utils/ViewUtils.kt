/*
 * Sets all four paddings of a view, and does nothing when the view is null.
 */
package com.ralrevel.basic_utils

import android.view.View

object ViewUtils {
    fun setPadding(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        view?.setPadding(left, top, right, bottom)
    }
}
