/*
 * A popup dismiss listener that records in the user-center preferences that comments were shown.
 */
package com.ralrevel.toc.module.topic.detail

import android.widget.PopupWindow
import com.ralrevel.toc.helper.AppPrefs

object PopupDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        AppPrefs.UserCenterPrefs.setCommentsShown();
    }
}
