/*
 * The clicked view is ignored: every click toggles the given box, whichever view the listener is
 * set on.
 */
package com.ralrevel.toc.module.sellcar

import android.view.View
import android.widget.CheckBox

/** A tap anywhere on the agreement row flips its check box. */
internal class CheckRowClickListener(private val box: CheckBox) : View.OnClickListener {

    override fun onClick(v: View) {
        box.isChecked = !box.isChecked
    }
}
