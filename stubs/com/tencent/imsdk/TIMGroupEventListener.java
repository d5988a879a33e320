// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): group notices.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
