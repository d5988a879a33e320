/*
 * Table from ImHelper.ImEventType ordinals to case numbers 1 to 4 for the new-car module.
 */
package com.ralrevel.toc.module.newCar;

/**
 * Enum switch mapping table
 */
public final class NewCarEnumSwitch {
    /**
     * ADD_NEW, LOGIN, OFF_LINE and REVOKED read 1 to 4 in that order; any other type reads 0.
     */
    public static final int[] IM_EVENT_TYPE_CASES = new int[com.ralrevel.toc.module.im.ImHelper.ImEventType.values().length];

    static {
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.LOGIN.ordinal()] = 2;
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.OFF_LINE.ordinal()] = 3;
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.REVOKED.ordinal()] = 4;
    }
}
