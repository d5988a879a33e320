// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): a user on the friend list or blacklist.
package com.tencent.imsdk.friendship;

public class TIMFriend {
    private final String identifier;

    public TIMFriend(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
