// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): conversation refreshes.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
