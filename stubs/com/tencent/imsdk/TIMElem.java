// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): one part of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
