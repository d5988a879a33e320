/*
 * Shows the clear button while the text is non-empty and hides it when the text is empty.
 * Subclasses keep this behaviour and add their own input checks.
 */
package app.input

import android.text.Editable
import android.text.TextWatcher
import android.view.View

open class ClearButtonWatcher(private val clearButton: View?) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // With a null button the watcher does nothing.
        clearButton ?: return
        if (s.length == 0) {
            clearButton.visibility = View.GONE
        } else {
            clearButton.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
