/*
 * Shows in the given TextView how many of 256 characters can still be typed, after each edit.
 */
package app.input

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class CharCountWatcher(private val num: TextView) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Past 256 characters the label keeps its last value instead of going negative.
        if (s.length <= 256) {
            num.text = "还可输入" + (256 - s.length) + "字"
        }
    }
}
