/*
 * Limits an EditText to a number with at most four integer digits and two decimals, with no
 * clear-button handling.
 */
package app.input

import android.text.TextUtils
import android.widget.EditText
import java.util.regex.Pattern

open class DecimalInputWatcher(private val editText: EditText) : TextWatcherAdapter() {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!TextUtils.isEmpty(s.toString()) && s.toString() != "0") {
            // A leading dot replaces the whole text with "0." and puts the cursor after it.
            if (s[0] == '.') {
                editText.setText("0.")
                editText.setSelection(2)
                return
            }
            val p = Pattern
                    .compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$")
            // Text that fails loses its last character; "1.234" becomes "1.23", and setText calls
            // this method again on the result.
            if (!p.matcher(s.toString()).matches()) {
                val str = s.toString().substring(0, s.toString().length - 1)
                editText.setText(str)
                editText.setSelection(editText.text.length)
            }
        }
    }

}
