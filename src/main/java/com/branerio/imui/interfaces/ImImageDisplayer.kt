/*
 * Passed in through IMHelp.init and read back from IMHelp.imageDisplayer; the listener may be
 * null.
 */
package com.branerio.imui.interfaces

import android.widget.ImageView

/** Loads the images of IM messages into their views. */
interface ImImageDisplayer {
    fun display(url: String, imageView: ImageView, listener: DisplayListener?)
}
