/*
 * After any edit, compares the numbers in a lower and an upper EditText, marks both fields and
 * shows an error view when lower is greater than upper. Both fields are read on every call, so the
 * same watcher can be added to either field.
 */
package app.input

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.privetor.activity.R
import ui.callback.CheckCallback

/**
 * 左值大于右值时标记错误
 *
 */
open class RangeCheckWatcher(private val lowerEditText: EditText, private val upperEditText: EditText,
                             private val errorView: View, private val checkCallback: CheckCallback) : TextWatcherAdapter() {

    override fun afterTextChanged(s: Editable) {
        val minString = lowerEditText.text.toString()
        val maxString = upperEditText.text.toString()
        val min = minString.toFloatOrNull()
        val max = maxString.toFloatOrNull()
        // Both fields are reset and the error view hidden first, so an earlier error clears once
        // the values are valid or no longer parse.
        lowerEditText.setBackgroundResource(R.drawable.mine_shape)
        upperEditText.setBackgroundResource(R.drawable.mine_shape)
        errorView.visibility = View.GONE
        if (min != null && max != null) {
            if (min > max) {
                lowerEditText.setBackgroundResource(R.drawable.et_error_shape)
                upperEditText.setBackgroundResource(R.drawable.et_error_shape)
                errorView.visibility = View.VISIBLE
            } else {
                // A valid range calls the callback unless both values are zero: "0" and "0" do
                // nothing, while "0" and "5" call onCheck.
                if (0f != min || 0f != max) {
                    checkCallback.onCheck()
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
