/*
 * Wraps one rectangle GradientDrawable that the setters configure; getRoundRectDrawable runs the
 * init block on a new builder and returns that drawable.
 */
package com.ralrevel.basic_utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Builds a filled rectangle drawable with rounded corners (radii in px).
 */
class DrawableBuilder {
    private val drawable = GradientDrawable().apply { shape = GradientDrawable.RECTANGLE }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each value appears twice.
        drawable.cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    }

    fun setSolidColor(color: Int) {
        drawable.setColor(color)
    }

    /**
     * Returns the same instance each time, so a later setter call still changes it.
     */
    fun build(): Drawable = drawable
}

fun getRoundRectDrawable(init: DrawableBuilder.() -> Unit): Drawable = DrawableBuilder().apply(init).build()
