/*
 * Loads fonts by file name from the assets "fonts/" folder and keeps each loaded Typeface in a
 * map, so repeated requests reuse it.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.Typeface

object TypefaceCache {

    private val typefaceCache = HashMap<String, Typeface>()

    @JvmStatic
    fun getTypeface(context: Context?, fontName: String): Typeface? {
        var result = typefaceCache[fontName]
        if (result == null) {
            // Exceptions are swallowed: null is returned and nothing is cached, so the next call
            // for that name tries again.
            try {
                result =
                    Typeface.createFromAsset(context?.assets, "fonts/" + fontName)
                typefaceCache[fontName] = result
            } catch (e: Exception) {
            }
        }
        return result
    }

}
