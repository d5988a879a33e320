package com.privetor.retrofit.callback;

/**
 * Receives failures only; ResultCallback declares this same onError together with onSuccess.
 */
public abstract interface ErrorCallback
{
  /**
   * 错误回调
   *
   * @param code  错误码
   * @param msg   错误信息
   * @param cause 错误
   */
  public abstract void onError(
        int code, String msg, Throwable cause);
  }
