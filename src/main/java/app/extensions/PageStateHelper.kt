/*
 * Named shortcuts for a RefreshLayout's empty-state image and text and its load-more footer. Each
 * returns the layout so settings chain, and PageStateHelper repeats them as static calls that take
 * the layout as an argument.
 */
package app.extensions

import androidx.annotation.DrawableRes
import com.branerio.library.RefreshLayout
import com.branerio.library.callback.FooterHandler

/** The image the list shows when it has no items. */
fun RefreshLayout.emptyImage(@DrawableRes resId: Int): RefreshLayout = setEmptyImage(resId)

/** The text the list shows when it has no items. */
fun RefreshLayout.emptyText(text: String): RefreshLayout = setEmptyText(text)

/** The footer that shows the load-more states. */
fun RefreshLayout.footer(footer: FooterHandler): RefreshLayout = setFooter(footer)

/**
 * The same list states for callers that pass the layout: `PageStateHelper.setEmptyImage(layout, id)`.
 */
object PageStateHelper {
    @JvmStatic
    fun setEmptyImage(layout: RefreshLayout, @DrawableRes resId: Int): RefreshLayout = layout.emptyImage(resId)

    @JvmStatic
    fun setEmptyText(layout: RefreshLayout, text: String): RefreshLayout = layout.emptyText(text)

    // Named differently from the footer extension but forwards to it, which calls setFooter.
    @JvmStatic
    fun addFooter(layout: RefreshLayout, footer: FooterHandler): RefreshLayout = layout.footer(footer)
}
