// Stand-in for Anko's view property helpers (Anko is not served): settable properties over the
// platform View/TextView/ImageView setters.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Reading a write-only property throws UnsupportedOperationException here; Anko throws its own
 * AnkoException, so code catching that type misses these.
 */
private fun writeOnly(name: String): Nothing = throw UnsupportedOperationException("'$name' can only be set")

var View.backgroundColor: Int
    get() = writeOnly("backgroundColor")
    set(v) = setBackgroundColor(v)

var View.backgroundColorResource: Int
    get() = writeOnly("backgroundColorResource")
    set(v) = setBackgroundColor(ContextCompat.getColor(context, v))

var View.backgroundResource: Int
    get() = writeOnly("backgroundResource")
    set(v) = setBackgroundResource(v)

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) { background = v }

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.textColorResource: Int
    get() = writeOnly("textColorResource")
    set(v) = setTextColor(ContextCompat.getColor(context, v))

var ImageView.imageResource: Int
    get() = writeOnly("imageResource")
    set(v) = setImageResource(v)

var ImageView.imageDrawable: Drawable?
    get() = drawable
    set(v) = setImageDrawable(v)

var View.padding: Int
    get() = writeOnly("padding")
    set(v) = setPadding(v, v, v, v)

var View.horizontalPadding: Int
    get() = writeOnly("horizontalPadding")
    set(v) = setPadding(v, paddingTop, v, paddingBottom)

var View.verticalPadding: Int
    get() = writeOnly("verticalPadding")
    set(v) = setPadding(paddingLeft, v, paddingRight, v)

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = writeOnly("horizontalMargin")
    set(v) { leftMargin = v; rightMargin = v }
