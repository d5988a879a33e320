/*
 * Open TextWatcher with empty callbacks, so subclasses or anonymous objects override only the ones
 * they need.
 */
package app.input

import android.text.Editable
import android.text.TextWatcher

open class EmptyTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
