/*
 * Declares a handler that receives a non-null, updated TextView.
 */
package ui.callback

import android.widget.TextView

interface TextViewHandler {
    fun onTextViewUpdated(textView: TextView)
}
