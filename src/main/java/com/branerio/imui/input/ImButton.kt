/*
 * Builds a tile that stacks a 64dp square image above a small grey caption, both centred
 * horizontally inside 15dp padding. The constructor creates both child views, and decorator must
 * be called afterwards to fill them from a ButtonInfo's text and drawable resource.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.branerio.imui.model.ButtonInfo

import org.jetbrains.anko.dip
import org.jetbrains.anko.imageDrawable
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ImButton(context: Context) : LinearLayout(context) {
    var iv_img: ImageView? = null
    var tv_text: TextView? = null

    init {
        layoutParams = LayoutParams(matchParent, matchParent)
        padding = dip(15)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = LinearLayout.VERTICAL
        // FIT_XY stretches any drawable to the fixed 64x64dp box, so a non-square image is
        // distorted rather than cropped.
        iv_img = imageView {
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = LinearLayout.LayoutParams(dip(64), dip(64)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        tv_text = textView {
            includeFontPadding = false
            textColor = (0xFF666666).toInt()
            textSize = 12f
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = dip(7)
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    fun decorator(item: ButtonInfo) {
        tv_text?.text = item.text
        // item.res is looked up as a drawable resource id through this view's context, so an id
        // that does not resolve to a drawable makes this call throw.
        iv_img?.imageDrawable = context.resources.getDrawable(item.res)
    }
}
