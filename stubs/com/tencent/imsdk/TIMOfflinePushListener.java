// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a message pushed while the app was offline.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
