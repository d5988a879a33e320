package com.ralrevel.toc.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * App settings opener for permission guidance.
 */
object AppSettingsOpener {

    /**
     * Opens the app settings page. Falls back to a toast if settings cannot be opened.
     *
     * @param context could be any type of context
     */
    @JvmStatic
    fun openAppSettings(context: Context?) {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.parse("package:${context?.packageName}")
        }
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            context?.let {
                Toast.makeText(it, "找不到设置页，请手动去开启通知", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
