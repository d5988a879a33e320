/*
 * Records which permissions were passed to request() as one concatenated string in shared
 * preferences. shouldShowRationale answers by substring matching the requested names against that
 * string.
 */
package com.branerio.permission

import android.content.Context

/**
 * 使用SP储存已经询问过的请求
 */
class SpPermissionRecorder : PermissionRequester {

    override fun request(context: Context?, permissions: Array<String>?, force: Boolean) {
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        val storedIndex = PreferenceUtils.getString(context, PERMISSION_DIALOG_KEY) ?: ""
        val stringBuffer = StringBuffer(storedIndex)
        for (permission in permissions) {
            // Checks the string loaded before the loop, so a permission repeated within one call
            // is appended once per occurrence.
            if (!storedIndex.contains(permission)) {
                stringBuffer.append(permission)
            }
        }
        PreferenceUtils.putString(context, PERMISSION_DIALOG_KEY, stringBuffer.toString())
    }

    override fun shouldShowRationale(context: Context?, permissions: Array<String>?): Boolean {

        if (context == null || permissions == null || permissions.isEmpty()) {
            return false;
        }
        val storedIndex = PreferenceUtils.getString(context, PERMISSION_DIALOG_KEY) ?: ""
        // True when at least one permission is not yet in the stored string; false for a null
        // context or a null or empty array.
        return permissions.filter {
            !storedIndex.contains(it)
        }.isNotEmpty()

    }


    companion object {
        const val PERMISSION_DIALOG_KEY = "key_permission_dialog"
    }
}
