package com.privetor.retrofit.callback;

/**
 * 回调，额外增加错误Code信息
 */
public abstract interface ResultCallback
{
  /**
   * 成功回调
   *
   * @param result 结果
   */
  public abstract void onSuccess(String result);
  
  /**
   * 错误回调
   *
   * @param code 错误码
   * @param msg 错误信息
   * @param cause 错误
   */
  public abstract void onError(int code, String msg, Throwable cause);
}
