// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): new incoming messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to stop later listeners from seeing the messages. */
    boolean onNewMessages(List<TIMMessage> messages);
}
