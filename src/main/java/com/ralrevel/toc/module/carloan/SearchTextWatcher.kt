/*
 * Text watcher that shows the clear button only while the watched text is non-empty. The Handler
 * is passed straight to TextChangeWatcher.
 */
package com.ralrevel.toc.module.carloan

import android.os.Handler
import android.text.Editable
import android.widget.ImageView
import app.extensions.hide

import app.extensions.show

import com.privetor.component.TextChangeWatcher

internal class SearchTextWatcher(
    private val clearButton: ImageView,
    handler: Handler
): TextChangeWatcher(handler) {
    override fun afterTextChanged(editable: Editable?) {
        // An empty editable hides the button, and any other length shows it.
        if (editable!!.isEmpty()) {
            clearButton.hide()
        } else {
            clearButton.show()
        }
    }
}
