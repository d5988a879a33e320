/*
 * Table from ImHelper.ImEventType ordinals to case numbers: ADD_NEW is 1, OFF_LINE is 2 and
 * REVOKED is 3, while every unlisted type, including LOGIN, reads 0.
 */
package com.ralrevel.toc.module.message;

/**
 * Enum switch mapping table
 */
public final class MessageEnumSwitch {
    public static final int[] IM_EVENT_TYPE_CASES = new int[com.ralrevel.toc.module.im.ImHelper.ImEventType.values().length];

    static {
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.OFF_LINE.ordinal()] = 2;
        IM_EVENT_TYPE_CASES[com.ralrevel.toc.module.im.ImHelper.ImEventType.REVOKED.ordinal()] = 3;
    }
}
