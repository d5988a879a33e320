/*
 * Reports whether the app holds every permission passed in, checked against the context from
 * ContextGetter.
 */
package com.ralrevel.basic_utils

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object PermissionUtils {
  /**
   * 是否有权限
   *
   * @param permissions 多个权限
   * @return true 有这些权限，false其中有一个没有权限
   */
  @JvmStatic
  fun hasPermissions(vararg permissions: String): Boolean {
    //小于23直接赋予所有权限
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true
    }
    // Stops at the first permission not granted; an empty argument list skips the loop and yields
    // true.
    for (permission in permissions) {
      if (ContextCompat.checkSelfPermission(
          ContextGetter.getOrCreateContext(),
          permission
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        return false
      }
    }
    return true
  }
}
