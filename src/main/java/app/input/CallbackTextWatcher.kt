/*
 * TextWatcher that passes only the text after each change to the given callback and ignores the
 * before-change and during-change notices.
 */
package app.input

import android.text.Editable
import android.text.TextWatcher

class CallbackTextWatcher(val callback: (Editable?) -> Unit) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        callback(editable)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
