/*
 * Restricts the watched EditText to the decimal format of DecimalInputWatcher. After each edit it
 * compares the lower and upper fields and styles the separate lower and upper views and the error
 * view.
 */
package app.input

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.privetor.activity.R
import ui.callback.CheckCallback

open class RangeInputWatcher(editText: EditText, private val lowerEditText: EditText, private val upperEditText: EditText,
                        private val errorView: View, private val lowerEditView: View, private val upperEditView: View,
                        private val callback: CheckCallback?) : DecimalInputWatcher(editText) {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        val minString = lowerEditText.text.toString()
        val maxString = upperEditText.text.toString()
        val min = minString.let {
            it.toFloatOrNull()
        }
        val max = maxString.let {
            it.toFloatOrNull()

        }
        // The backgrounds and error view are reset before comparing, so an empty or non-numeric
        // field clears any earlier error.
        lowerEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
        upperEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
        errorView.visibility = View.GONE
        if (min != null && max != null) {
            if (min > max) {
                lowerEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                upperEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                errorView.visibility = View.VISIBLE
            }
        }
        // Unlike RangeCheckWatcher, the callback runs after every edit, even when lower is greater
        // than upper or a field is empty.
        callback?.onCheck()

    }
}
