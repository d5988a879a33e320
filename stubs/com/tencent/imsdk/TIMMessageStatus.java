// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): message states.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Invalid, Sending, SendSucc, SendFail, HasDeleted, LocalImported, HasRevoked
}
