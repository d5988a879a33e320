/*
 * Static table that turns event-type ordinals into case numbers: only
 * NEWWORK_RECOVER_4HOMEFRAGMENT maps to 1.
 */
package com.ralrevel.toc.module.baidumap;

/**
 * Enum switch mapping table
 */
public final class BaiduMapEnumSwitch {
    /**
     * Sized from values().length, so every constant's ordinal is a valid index, and unlisted types
     * read 0.
     */
    public static final int[] EVENT_TYPE_CASES = new int[app.event.Event.EventType.values().length];

    static {
        EVENT_TYPE_CASES[app.event.Event.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT.ordinal()] = 1;
    }
}
