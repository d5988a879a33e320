/*
 * Wraps android.util.Log at five levels. Each untagged method forwards to its tagged twin with the
 * fixed tag BasicLog, and a null message is logged as the text "null".
 */
package com.ralrevel.basic_utils

import android.util.Log

object LogUtils {
  /**
   * Default tag used by every untagged method in this object.
   */
  private const val TAG = "BasicLog"

  /**
   * debug调试
   *
   * @param message message
   */
  @JvmStatic
  fun logDebug(message: String?) {
    logDebugTag(TAG, message)
  }

  @JvmStatic
  fun logDebugTag(tag: String, message: String?) {
    // The elvis fallback shows a null message in logcat as the word null instead of passing null
    // on to Log.
    Log.d(tag, message ?: "null")
  }

  /**
   * 错误
   *
   * @param message message
   */
  @JvmStatic
  fun logError(message: String?) {
    logErrorTag(TAG, message)
  }

  @JvmStatic
  fun logErrorTag(tag: String, message: String?) {
    Log.e(tag, message ?: "null")
  }

  /**
   * 提示信息
   *
   * @param message message
   */
  @JvmStatic
  fun logInfo(message: String?) {
    logInfoTag(TAG, message)
  }

  @JvmStatic
  fun logInfoTag(tag: String, message: String?) {
    Log.i(tag, message ?: "null")
  }

  /**
   * 一般信息
   *
   * @param message message
   */
  @JvmStatic
  fun logVerbose(message: String?) {
    logVerboseTag(TAG, message)
  }

  @JvmStatic
  fun logVerboseTag(tag: String, message: String?) {
    Log.v(tag, message ?: "null")
  }

  /**
   * 警告信息
   *
   * @param message message
   */
  @JvmStatic
  fun logWarn(message: String?) {
    logWarnTag(TAG, message)
  }

  @JvmStatic
  fun logWarnTag(tag: String, message: String?) {
    Log.w(tag, message ?: "null")
  }
}
