/*
 * Table from ImHelper.ImEventType ordinals to case numbers 1 to 7, covering CONNECTED and
 * DIS_CONNECTED as well as five other types; unlisted types read 0.
 */
package com.ralrevel.toc.module.im;

/**
 * Enum switch mapping table
 */
public final class ImStatusEnumSwitch {
    public static final int[] IM_EVENT_TYPE_CASES = new int[ImHelper.ImEventType.values().length];

    static {
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.LOGIN.ordinal()] = 2;
        // The numbering differs from ImEnumSwitch: here REVOKED is 3 and OFF_LINE is 4, so the
        // case numbers of the two tables must not be mixed.
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.REVOKED.ordinal()] = 3;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.OFF_LINE.ordinal()] = 4;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.SIG_EXPIRE.ordinal()] = 5;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.CONNECTED.ordinal()] = 6;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.DIS_CONNECTED.ordinal()] = 7;
    }
}
