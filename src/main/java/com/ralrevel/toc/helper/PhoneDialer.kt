/*
 * Opens the system dialer with a number filled in, or shows a toast when the number is null or
 * empty or no dialer exists.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.privetor.util.ToastUtils

object PhoneDialer {

    fun dial(context: Activity, num: String?) {
        if (num == null || num.isEmpty()) {
            ToastUtils.showToastText(context, "电话不能为空")
            return
        }
        // ACTION_DIAL only fills in the number, so the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$num"))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToastText(context, "未找到系统拨号页面")
        }

    }

}
