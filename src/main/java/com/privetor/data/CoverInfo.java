/*
 * Four strings with accessors and no checks; each one is null until set.
 */
package com.privetor.data;

/**
 * The cover ad of the start screen: picture, link, title and the monitor URL to call.
 */
public class CoverInfo {
    public String url;
    public String picUrl;
    public String title;
    /**
     * Kept apart from url because the two are separate addresses, and swapping them would change
     * where a tap goes.
     */
    public String ad_monitor_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAd_monitor_url() {
        return ad_monitor_url;
    }

    public void setAd_monitor_url(String ad_monitor_url) {
        this.ad_monitor_url = ad_monitor_url;
    }
}
