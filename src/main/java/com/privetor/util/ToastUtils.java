/*
 * Forwards toast requests to the ToastKt extension functions, one per variant of string or
 * resource text, short or long length, and gravity or duration setting. Each method passes its
 * arguments straight through.
 */
package com.privetor.util;

import android.content.Context;

import app.extensions.ToastKt;

public class ToastUtils
{
/** 参数 2  Toast 时长*/
  public static void showToast(Context context, String content, int gravity)
  {
    // The int named gravity here is handed to toastWithDuration.
    ToastKt.toastWithDuration(context, content, gravity);
  }

  public static void showMessage(Context context, String msg){
    ToastKt.toastLong(context,msg);
  }
  public static void showMessageRes(Context context, int msg){
    ToastKt.toastShortRes(context,msg);
  }
  public static void showMessageAt(Context context, int msg,int gravity){
    ToastKt.toastResWithGravity(context,msg,gravity);
  }

  public static void showToastText(Context context, String text){
    ToastKt.toastShort(context,text);
  }

  public static void showToastWithDuration(Context context, String text,int duration){
    // The int named duration here is handed to toastWithGravity.
    ToastKt.toastWithGravity(context,text,duration);
  }
}
