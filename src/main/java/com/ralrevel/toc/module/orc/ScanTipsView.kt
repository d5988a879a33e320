/*
 * Shows a tip until it is tapped or dismissed, then remembers that per screen in app-private
 * shared preferences, keyed by the activity's class name. attach must run first: it sets the key
 * that dismissTips writes, restores the saved visibility and installs the tap handler. setup and
 * bind both end in attach.
 */
package com.ralrevel.toc.module.orc

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The tip next to a scan button telling the user the form can be filled by taking a picture. It
 * shows until the user taps it once on a screen; then it stays hidden there.
 */
class ScanTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var key: String? = null

    /** Shows the tip on [activity]'s screen unless it was dismissed there before. */
    fun attach(activity: Activity) {
        // Built from the simple class name, so two activity classes with the same simple name
        // share one flag.
        key = "scan_tips_" + activity.javaClass.simpleName
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        visibility = if (prefs.getBoolean(key, false)) GONE else VISIBLE
        setOnClickListener {
            prefs.edit().putBoolean(key, true).apply()
            hide()
        }
    }

    fun bind(activity: Activity) = attach(activity)

    /** Shows [tip] (or the layout's own text when null) as [attach] does. */
    fun setup(activity: Activity, tip: CharSequence? = null) {
        if (tip != null) text = tip
        attach(activity)
    }

    /** The user has used the scan: the tip is hidden and stays hidden on this screen. */
    fun dismissTips() {
        // Before attach the key is null, so the tip is only hidden and is not remembered.
        key?.let { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(it, true).apply() }
        hide()
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    private companion object {
        const val PREFS = "share"
    }
}
