/*
 * Clears an EditText's hint while it has focus by keeping the hint text in the view's tag, then
 * restores it from the tag when focus leaves.
 */
package com.ralrevel.toc.module.accident

import android.view.View
import android.widget.EditText

private object HintToggleFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (v as EditText).apply {
            if (hasFocus) {
                tag = hint.toString()
                hint = ""
            } else {
                hint = tag.toString()
            }
        }
    }
}
