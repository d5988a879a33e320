package com.privetor.retrofit.callback;

/**
 * Success-only counterpart of ResultCallback; the result arrives as a plain String.
 */
public abstract interface SuccessCallback
{
    /**
     * 成功回调
     * @param result 结果
     */
  public abstract void onSuccess(String result);
}
