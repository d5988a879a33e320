/*
 * Inflates a layout resource with the parent's context and layout params, without attaching the
 * new view to the parent.
 */
package com.chad.library.adapter.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.getItemView(@LayoutRes layoutId: Int): View =
    LayoutInflater.from(context).inflate(layoutId, this, false)
