/*
 * Updates a counter that shows the length of the VinEditText's vin value out of 17, then passes on
 * to VinEditText.FormatWatcher, which gets a ClearButtonWatcher for the delete view.
 */
package app.input

import android.text.Editable
import android.view.View
import android.widget.TextView
import com.privetor.component.VinEditText

class VinCounterWatcher(private val vin: VinEditText,
                        private val num: TextView, private val delete: View) : VinEditText.FormatWatcher(vin, object : ClearButtonWatcher(delete) {}) {

    // These empty overrides mean the parent's before-change and during-change callbacks do not
    // run.
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        num.text = vin.vin.length.toString() + "/17"
        super.afterTextChanged(s)
    }

}
