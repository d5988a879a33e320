/*
 * Static table that turns event-type ordinals into case numbers for this home screen.
 */
package com.ralrevel.toc.module.home.v2;

/**
 * Enum switch mapping table
 */
public final class HomeV2EnumSwitch {
    /**
     * NEWWORK_RECOVER_4HOMEFRAGMENT reads 1, SCROLL_HOME_MIDDLE_VIDEO reads 2 and any other type
     * reads 0.
     */
    public static final int[] EVENT_TYPE_CASES = new int[app.event.Event.EventType.values().length];

    static {
        EVENT_TYPE_CASES[app.event.Event.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT.ordinal()] = 1;
        EVENT_TYPE_CASES[app.event.Event.EventType.SCROLL_HOME_MIDDLE_VIDEO.ordinal()] = 2;
    }
}
