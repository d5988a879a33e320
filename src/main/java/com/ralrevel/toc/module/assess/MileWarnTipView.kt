/*
 * Starts gone and shows only for a non-empty tip; a null or empty tip clears the text and hides
 * the view again.
 */
package com.ralrevel.toc.module.assess

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The mileage warning under a valuation; hidden until a tip is shown.
 */
class MileWarnTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        visibility = GONE
    }

    fun showTip(tip: String?) {
        text = tip
        visibility = if (tip.isNullOrEmpty()) GONE else VISIBLE
    }
}
