/*
 * A clickable text span that opens url, with an optional title, in SimpleWebViewActivity and is
 * drawn without an underline.
 */
package app.ui.misc

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.extensions.getColorCompat
import com.privetor.activity.R
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import org.jetbrains.anko.startActivity

class LinkSpan(
    val context: Context?,
    val url: String?,
    val title: String? = null
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // With a null context the click does nothing.
        context?.startActivity<SimpleWebViewActivity>("url" to url, "title" to title)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // Falls back to a fixed orange ARGB value when there is no context.
        ds.color = context?.getColorCompat(R.color.orange) ?: 0xFFFF6600.toInt()
    }
}
