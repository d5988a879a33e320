// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): the outcome of a call that returns a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
