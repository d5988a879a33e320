/*
 * Helpers that change a view's visibility or click listener and do nothing when the view is null,
 * plus extensions that convert dp to px with the system display density.
 */
package com.ralrevel.basic_utils

import android.content.res.Resources
import android.view.View

/**
 * Small view helpers: visibility, click listener and dp to px.
 */
object CheckUtils {
    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    fun visible(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun onClick(view: View?, listener: (View?) -> Unit) {
        view?.setOnClickListener(listener)
    }

    /**
     * Delegates to Int.dp, so the rounding is the same.
     */
    fun dp(value: Int): Int = value.dp
}

/** This many dp in pixels, rounded. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** This many dp in pixels. */
val Int.dpF: Float get() = this * Resources.getSystem().displayMetrics.density
