// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): the outcome of a call.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
