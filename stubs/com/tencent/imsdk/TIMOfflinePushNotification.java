// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): the text and extra data of an offline push.
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
    private final String content;
    private final byte[] ext;

    public TIMOfflinePushNotification(String content, byte[] ext) {
        this.content = content;
        this.ext = ext;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExt() {
        return ext;
    }
}
