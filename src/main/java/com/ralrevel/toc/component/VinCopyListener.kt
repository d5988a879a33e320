/*
 * On a long press, copies vin to the clipboard as plain text labelled "text" and shows a toast. It
 * returns true so the long click counts as consumed.
 */
package com.ralrevel.toc.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.privetor.util.ToastUtils

class VinCopyListener(private var vin: String) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        val clipboardManager = v!!.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", vin)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.showToastText(v.context, "车架号已复制")
        return true
    }

}
