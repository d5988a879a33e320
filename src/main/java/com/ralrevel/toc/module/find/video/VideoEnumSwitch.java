/*
 * Static table that turns event-type ordinals into case numbers 1 to 4 for the video module.
 */
package com.ralrevel.toc.module.find.video;

/**
 * Enum switch mapping table
 */
public final class VideoEnumSwitch {
    /**
     * Every ordinal is a valid index because the size comes from values().length; types not set
     * below read 0.
     */
    public static final int[] EVENT_TYPE_CASES = new int[app.event.Event.EventType.values().length];

    static {
        EVENT_TYPE_CASES[app.event.Event.EventType.LOGIN_SUCCESSS.ordinal()] = 1;
        EVENT_TYPE_CASES[app.event.Event.EventType.LOGIN_OUT.ordinal()] = 2;
        EVENT_TYPE_CASES[app.event.Event.EventType.VIDEO_SELL_CAR_VISIBLE.ordinal()] = 3;
        EVENT_TYPE_CASES[app.event.Event.EventType.REFRESH_VIDEO_LIST.ordinal()] = 4;
    }
}
