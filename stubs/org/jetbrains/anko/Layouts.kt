// Stand-in for the part of Anko's layout DSL the app uses (Anko is not served): builds platform
// views, runs the init block on them and adds them to the receiving ViewGroup.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

/** The Context that views built into this ViewManager get. */
@PublishedApi internal val ViewManager.managerContext: Context
    get() = when (this) {
        is ViewGroup -> context
        else -> throw IllegalStateException("$this is not a ViewGroup")
    }

/** Runs [init] on [view], then adds it to this ViewManager; used by every DSL builder. */
inline fun <T : View> ViewManager.ankoView(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, view.layoutParams ?: ViewGroup.LayoutParams(wrapContent, wrapContent))
    return view
}

/**
 * Builders here work only inside a ViewGroup: managerContext throws IllegalStateException for any
 * other ViewManager, while Anko also builds into an AnkoContext, taking its ctx and adding views
 * to it.
 */
inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(View(managerContext), init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = ankoView(TextView(managerContext), init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView(ImageView(managerContext), init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = ankoView(_FrameLayout(managerContext), init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = ankoView(_LinearLayout(managerContext), init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView(_LinearLayout(managerContext).apply { orientation = LinearLayout.VERTICAL }, init)
