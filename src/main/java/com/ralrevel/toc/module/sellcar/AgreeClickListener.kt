/*
 * Confirms the privacy dialog. A checked box stores the agreement so later inflatePrivacyView
 * calls skip the dialog, and all pending remove actions run whether or not the box is checked.
 */
package com.ralrevel.toc.module.sellcar

import android.content.Context
import android.view.View
import android.widget.CheckBox
import app.extensions.PrefUtil

internal class AgreeClickListener(private val box: CheckBox, private val context: Context) : View.OnClickListener {

    override fun onClick(v: View) {
        if (box.isChecked) {
            PrefUtil.putBoolean(context, SellCarHelp.AGREE_DIALOG_KEY, true)
        }
        SellCarHelp.runAndClearCallbacks()
    }
}
