// Stand-in for the Tencent IM SDK, legacy TIM API (not available here): the push text and extra data a message carries for a receiver who is offline.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    private String descr;
    private byte[] ext;

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
