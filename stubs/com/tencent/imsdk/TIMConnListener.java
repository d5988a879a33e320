// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): connection state changes.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
