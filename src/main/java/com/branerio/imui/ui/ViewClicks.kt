/*
 * Click helpers built on setThrottledClickListener, plus a way to empty an ImageView.
 */
package com.branerio.imui.ui

import android.view.View
import android.widget.ImageView
import app.extensions.setThrottledClickListener

/** A click listener that ignores repeated taps within a second. */
fun View.singleClick(action: (View) -> Unit) = setThrottledClickListener(listener = action)

/**
 * This function and the extension above would compile to the same Java signature,
 * singleClick(View, Function1), so this one is renamed for Java callers.
 */
@JvmName("singleClickOn")
fun singleClick(view: View, action: (View) -> Unit) = view.singleClick(action)

/** Removes the shown image. */
fun ImageView.clear() = setImageDrawable(null)
