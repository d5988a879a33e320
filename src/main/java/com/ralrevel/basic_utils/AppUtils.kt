/*
 * Reads facts about the running app (label, package name, version code and name, distribution
 * channel and process name) from the Context passed to each method. Every lookup catches its own
 * exceptions and falls back to a fixed value instead of throwing, so callers always get a usable
 * result: an empty string, 0 or "unknown". Process detection tries three sources in turn.
 * isMainProcess and isForTest are built on top of the process-name and channel lookups.
 */
package com.ralrevel.basic_utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import java.lang.reflect.Method

object AppUtils {
    @JvmStatic
    fun getAppName(context: Context): String {
        var appName = ""
        try {
            val packageManager = context.packageManager

            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            // The label is read through its resource id; if that lookup fails, the catch leaves
            // appName as the empty string.
            val labelRes = packageInfo.applicationInfo!!.labelRes
            appName = context.resources.getString(labelRes)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return appName

    }




    @JvmStatic
    fun getPackageName(context: Context): String {
        var packageName = ""
        try {
            val packageManager = context.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            packageName = packageInfo.packageName

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageName
    }



    @JvmStatic
    fun getVersionCode(context: Context): Long {
        var versionCode: Long = 0
        try {
            val packageManager = context.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            // Devices on API 28 and up expose the full 64-bit code, while older ones only have the
            // int field, which is widened here so both branches return Long.
            @Suppress("DEPRECATION")
            versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()

        } catch (e: Exception) {
            e.printStackTrace()
        }


        return versionCode

    }


    @JvmStatic
    fun getVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageManager = context.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return versionName
    }


    @JvmStatic
    fun getChannel(context: Context): String {
        // Stays "unknown" when the reader class cannot be loaded, when its method is missing, or
        // when it returns null.
        var channel = "unknown"
        try {
            // The channel reader is looked up by name at runtime, so it is not needed at compile
            // time; if it is absent, loadClass throws and the catch handles it.
            val walleChannelReaderClass: Class<*>? = context.classLoader
                .loadClass("com.meituan.android.walle.WalleChannelReader")
            val getChannelMethod: Method? = walleChannelReaderClass?.getDeclaredMethod(
                "getChannel",
                Context::class.java
            )
            getChannelMethod?.let {
                getChannelMethod.isAccessible = true
                // The method is static, so the receiver is null and the Context is its single
                // argument.
                channel = (getChannelMethod.invoke(null, context) ?: "unknown") as String
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return channel
    }


    //获取当前进程名
    @JvmStatic
    fun getCurrentProcessName(context: Context): String? {
        // Each source is tried only while the name is still null or empty: first the API 28+
        // static call, then the hidden ActivityThread method, then a scan of running processes.
        var processName: String? = ""
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName()
        }
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameByReflection()
        }
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameFromActivityManager(context)
        }
        return processName
    }


    /**
     * Matches this process's pid against the system's list of running app processes; returns null
     * when the list is null or has no match.
     */
    private fun getProcessNameFromActivityManager(context: Context): String? {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = android.os.Process.myPid()
        val runningAppProcesses = activityManager.runningAppProcesses
        runningAppProcesses?.forEach {
            if (it.pid == pid) {
                return it.processName
            }
        }
        return null
    }


    private fun getProcessNameByReflection(): String? {
        return try {
            val clazz = Class.forName(
                "android.app.ActivityThread", false, Application::class.java.classLoader
            )
            val method = clazz.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            // A static call with no arguments; any non-String result becomes null, and any
            // Throwable during lookup or invocation is swallowed.
            val invoke = method.invoke(null, arrayOfNulls<Any>(0))
            if (invoke is String) {
                return invoke
            }
            null
        } catch (e: Throwable) {
            null
        }
    }

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        // An app's default process is named after its package, so "com.example" matches while a
        // sub-process named "com.example:push" does not.
        val packageName = context.packageName
        return getCurrentProcessName(context) == packageName
    }





    @JvmStatic
    fun isForTest(context: Context): Boolean {
        // True only when getChannel returns exactly "fortest"; the "unknown" fallback never
        // matches.
        return getChannel(context) == "fortest"
    }
}
