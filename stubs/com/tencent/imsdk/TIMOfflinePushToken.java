// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a vendor push token (business id and token) for offline push.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    final long bussid;
    final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }
}
