/*
 * Helpers for an app-update flow: numeric comparison of all-digit version strings, a dotted
 * version-format check, cache-directory selection and launching the system installer for an APK.
 * The methods share no state and can be called in any order.
 */
package com.ralrevel.update.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import java.math.BigInteger
import java.util.regex.Pattern

/**
 * apk的工具类
 */
object ApkUtils {

    @JvmStatic
    fun compareVersions(version1: String?, version2: String?): Int {
        // Null, empty or non-digit input returns 0, the same as equal versions, so "1.2" against
        // "3" reports no difference.
        if (!isDigits(version1) || !isDigits(version2)) {
            return 0
        }
        requireNotNull(version1)
        requireNotNull(version2)

        // BigInteger handles digit strings of any length without overflow, and compares by value:
        // "10" against "9" is positive, unlike string order.
        val num1 = BigInteger(version1)
        val num2 = BigInteger(version2)
        return num1.compareTo(num2)
    }

    @JvmStatic
    fun isDigits(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }
        val pattern = Pattern.compile("^\\d+$")
        return pattern.matcher(str).matches()
    }

    @JvmStatic
    fun isVersionFormat(version: String?): Boolean {
        if (TextUtils.isEmpty(version))
            return false

        // At least one dot is required, so "1.0" and "2.10.3" match but "1" and "1." do not.
        val reg = "^([0-9]\\d*\\.)(\\d+\\.)*\\d+$"
        val pattern = Pattern.compile(reg)
        return pattern.matcher(version).matches()
    }

    fun getCacheDirPath(activity: Activity): String {
        // externalCacheDir is null when external storage is unavailable, so the internal cache is
        // used instead.
        var cacheDir = activity.externalCacheDir
        if (cacheDir == null || cacheDir.absolutePath == null) {
            cacheDir = activity.cacheDir
        }
        return cacheDir.absolutePath
    }

    /**
     * 安装apk文件
     */
    fun installApk(context: Context, apkFile: File) {
        val intent = Intent()
        // From API 24, file URIs cannot be shared with other apps, so a content URI is built; the
        // authority must match a provider declared in the manifest.
        val uriForFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".fileProvider",
                apkFile
            )
        } else {
            Uri.fromFile(apkFile)
        }
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
