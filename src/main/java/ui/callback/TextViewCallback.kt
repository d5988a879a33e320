/*
 * Declares a callback that receives a changed TextView, which may be null.
 */
package ui.callback

import android.widget.TextView

interface TextViewCallback {
    fun onTextViewChanged(textView: TextView?)
}
