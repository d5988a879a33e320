/*
 * Two static tables that turn enum ordinals into case numbers. Five ImHelper.ImEventType constants
 * map to 1 through 5, and CustomType.share maps to 1; unlisted constants read 0.
 */
package com.ralrevel.toc.module.im;

import com.branerio.imlib.model.CustomType;

/**
 * Enum switch mapping table
 */
public final class ImEnumSwitch {
    public static final int[] IM_EVENT_TYPE_CASES = new int[ImHelper.ImEventType.values().length];
    public static final int[] CUSTOM_TYPE_CASES;

    static {
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.LOGIN.ordinal()] = 2;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.OFF_LINE.ordinal()] = 3;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.REVOKED.ordinal()] = 4;
        IM_EVENT_TYPE_CASES[ImHelper.ImEventType.SIG_EXPIRE.ordinal()] = 5;
        // Each table is sized by its own enum's values().length, because an ordinal is only
        // meaningful within its enum.
        CUSTOM_TYPE_CASES = new int[CustomType.values().length];
        CUSTOM_TYPE_CASES[CustomType.share.ordinal()] = 1;
    }
}
