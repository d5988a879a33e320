// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a group notice.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
