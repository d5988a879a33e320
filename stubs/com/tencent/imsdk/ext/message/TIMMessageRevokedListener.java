// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a message was revoked.
package com.tencent.imsdk.ext.message;

public interface TIMMessageRevokedListener {
    void onMessageRevoked(TIMMessageLocator locator);
}
