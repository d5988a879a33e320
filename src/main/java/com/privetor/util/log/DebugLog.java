/*
 * Forwards log calls to android.util.Log only while one static switch is on, so logging can be
 * turned off for the whole process in one place. Every method except setEnabled checks the flag
 * first and returns without logging when it is off. setEnabled sets the flag, and since it starts
 * false nothing is written until setEnabled(true) is called.
 */
package com.privetor.util.log;

import android.util.Log;

public class DebugLog {

  /**
   * Plain static field read by every logging method; a change applies to all calls made after it.
   */
  private static boolean enabled;

  public static void debug(String tag, String msg) {
    if (!enabled)
      return;
    Log.d(tag, msg);
  }

  public static void debugThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.d(tag, msg, tr);
  }

  public static void error(String tag, String msg) {
    if (!enabled)
      return;
    Log.e(tag, msg);
  }

  public static void errorThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.e(tag, msg, tr);
  }

  public static void info(String tag, String msg) {
    if (!enabled)
      return;
    Log.i(tag, msg);
  }

  public static void infoThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.i(tag, msg, tr);
  }

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  public static void verbose(String tag, String msg) {
    if (!enabled)
      return;
    Log.v(tag, msg);
  }

  public static void verboseThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.v(tag, msg, tr);
  }

  public static void warn(String tag, String msg) {
    if (!enabled)
      return;
    Log.w(tag, msg);
  }

  public static void warnThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.w(tag, msg, tr);
  }

  /**
   * Logs only the throwable under the tag, with no message text.
   */
  public static void warnCause(String tag, Throwable tr) {
    if (!enabled)
      return;
    Log.w(tag, tr);
  }

  public static void wtf(String tag, String msg) {
    if (!enabled)
      return;
    Log.wtf(tag, msg);
  }

  public static void wtfThrowable(String tag, String msg, Throwable tr) {
    if (!enabled)
      return;
    Log.wtf(tag, msg, tr);
  }

  /**
   * Like warnCause, this passes only the throwable, with no message.
   */
  public static void wtfCause(String tag, Throwable tr) {
    if (!enabled)
      return;
    Log.wtf(tag, tr);
  }
}
