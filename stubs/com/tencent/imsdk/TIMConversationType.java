// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
