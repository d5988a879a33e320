/*
 * Limits an EditText to a number with at most two integer digits and two decimals, while the
 * parent shows or hides the clear button.
 */
package app.input

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 两位整数
 */
class ClearableTwoDigitWatcher(private val editText: EditText, private val delete: View) : ClearButtonWatcher(delete) {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!TextUtils.isEmpty(s.toString()) && s.toString() != "0") {
            // A leading dot replaces the whole text with "0." and puts the cursor after it.
            if (s[0] == '.') {
                editText.setText("0.")
                editText.setSelection(2)
                return
            }
            // One or two integer digits are allowed: "100" is cut to "10" and "9.999" to "9.99";
            // each setText calls this method again on the result.
            val p = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$")
            if (!p.matcher(s.toString()).matches()) {
                val str = s.toString().substring(0, s.toString().length - 1)
                editText.setText(str)
                editText.setSelection(editText.text.length)
            }
        }
    }
}
