/*
 * Renders HTML into a TextView with inline images that load in the background. setHtmlText parses
 * the HTML and hands each image to HtmlImageGetter, which returns a LevelListDrawable at once.
 * Level 0 of that drawable holds an optional placeholder, and a downloaded bitmap is added later
 * as level 1. Reassigning the TextView's text on its UI thread makes it lay out the resized image.
 * NoOpTagHandler ignores unknown tags.
 */
package com.ralrevel.toc.helper

import android.annotation.SuppressLint
import android.os.Build
import android.text.Editable
import android.text.Html
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.privetor.imgloader.ImageLoaderProvider
import org.jetbrains.anko.doAsync
import org.xml.sax.XMLReader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import java.io.FileInputStream

object HtmlTextRenderer {

    @SuppressLint("ResourceType")
    fun setHtmlText(textView: TextView, source: String, width: Int, @DrawableRes drawableId: Int = -1) {
        val imageGetter = HtmlImageGetter(drawableId, textView, width)
        val tagHandler = NoOpTagHandler()
        // If parsing throws, the raw source is shown as plain text.
        try {
            textView.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(source, Html.FROM_HTML_OPTION_USE_CSS_COLORS, imageGetter, tagHandler)
                    } else {
                        Html.fromHtml(source, imageGetter, tagHandler)
                    }
        } catch (e: Exception) {
            textView.text = source
            e.printStackTrace()
        }

    }

    class HtmlImageGetter(@DrawableRes private val drawableId: Int, private val textView: TextView, private val width: Int) : Html.ImageGetter {

        override fun getDrawable(source: String?): LevelListDrawable {
            val drawable = LevelListDrawable()
            // The default drawableId of -1 means no placeholder; only positive ids load one.
            if (drawableId > 0) {
                ContextCompat.getDrawable(textView.context, drawableId)?.run {
                    // The height scales to the given width while keeping the aspect ratio, rounded
                    // by adding 0.5. For example, a width of 1080 and a 200x100 placeholder give
                    // 540.
                    val itemHeight = (width.toFloat() * 1.0f * this.intrinsicHeight / this.intrinsicWidth + 0.5).toInt()
                    drawable.setBounds(0, 0, width, itemHeight)
                    drawable.addLevel(0, 0, this)
                }
            }
            // The download runs off the main thread, and any error is only printed, which leaves
            // the placeholder in place.
            HtmlTextRenderer.doAsync({ it.printStackTrace() }) {
                val file = ImageLoaderProvider.bitmapBuilder(textView.context).load(source!!).download()
                if (null != file) {
                    BitmapDrawable(textView.resources, FileInputStream(file)).let {
                        drawable.addLevel(1, 1, it)
                        drawable.setBounds(0, 0, width, (width.toFloat() * 1.0f * it.intrinsicHeight / it.intrinsicWidth + 0.5).toInt())
                        // Switching to level 1 shows the bitmap instead of the placeholder.
                        drawable.level = 1
                    }
                }
                textView.post({
                    // Reassigning the same text makes the TextView re-measure its spans, so the
                    // new bounds take effect. The call is posted because doAsync runs off the UI
                    // thread.
                    textView.text = textView.text
                })
            }
            return drawable
        }
    }

    class NoOpTagHandler : Html.TagHandler {
        override fun handleTag(b: Boolean, s: String?, editable: Editable?, xmlReader: XMLReader?) {
        }
    }
}
