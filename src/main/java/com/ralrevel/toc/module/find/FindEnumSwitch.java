/*
 * Static table that turns event-type ordinals into case numbers for this module.
 */
package com.ralrevel.toc.module.find;

/**
 * Enum switch mapping table
 */
public final class FindEnumSwitch {
    /**
     * Sized from values().length; REFRESH_CAR_FRIEND_BANNER reads 1, SHOW_VIDEO_SELL_CAR reads 2
     * and every other type reads 0.
     */
    public static final int[] EVENT_TYPE_CASES = new int[app.event.Event.EventType.values().length];

    static {
        EVENT_TYPE_CASES[app.event.Event.EventType.REFRESH_CAR_FRIEND_BANNER.ordinal()] = 1;
        EVENT_TYPE_CASES[app.event.Event.EventType.SHOW_VIDEO_SELL_CAR.ordinal()] = 2;
    }
}
