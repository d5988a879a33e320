/*
 * Hides the given image view when called as a no-argument callback.
 */
package com.ralrevel.toc.module.video

import android.widget.ImageView
import app.extensions.hide

class ClearImageAction(private val view: ImageView) : () -> Unit {
    override fun invoke() {
        view.hide()
    }
}
