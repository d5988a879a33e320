/*
 * Holds only the picture address, in pic_url, as text.
 */
package com.privetor.data.carloan;

/**
 * One picture sent for ID card recognition.
 */
public class IdentifyPostInfo {
    public String pic_url;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
