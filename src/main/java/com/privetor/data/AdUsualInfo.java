/*
 * Has getters but no setters, so anything that fills it writes the public fields directly. Every
 * value is null until then.
 */
package com.privetor.data;

import java.util.List;

/**
 * One ad slot of the ad config (keyed by page, e.g. "openPage", "firstPage"): whether it shows,
 * its own image and link, the tracking id, and the ad channels to try in order.
 */
public class AdUsualInfo {
    public String track_id;
    /**
     * A string flag rather than a boolean, so callers compare its text.
     */
    public String show;
    public String img_url;
    public String click_url;
    /**
     * Ordered list of channels to try, and null when the slot carries none.
     */
    public List<ChannelBean> channel;

    public String getTrack_id() {
        return track_id;
    }

    public String getShow() {
        return show;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public List<ChannelBean> getChannel() {
        return channel;
    }

    /** An ad channel: its name (e.g. "gdt", "api", "che300_activity") and the slot id there. */
    public static class ChannelBean {
        public String id;
        public String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
