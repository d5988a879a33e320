// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): session state changes.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
