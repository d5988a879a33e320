/*
 * Renders HTML into a TextView after a posted delay, so its measured width can size inline images.
 */
package com.ralrevel.toc.helper

import android.widget.TextView
import androidx.annotation.DrawableRes

fun TextView.fromHtml(source: String?, @DrawableRes drawableId: Int = -1) {
    post({
        // Before layout the width is 0, so the screen width is used instead; a null source becomes
        // empty text.
        HtmlTextRenderer.setHtmlText(this, source ?: "", if (width <= 0) {
            resources.displayMetrics.widthPixels
        } else {
            width
        }, drawableId)
    })
}
