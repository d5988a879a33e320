package com.ralrevel.toc.module.im;

import com.branerio.imlib.model.CustomType;

/**
 * Enum switch mapping table
 */
public final class ImEnumSwitch {
    /**
     * Indexed by ordinal. Constants that are not listed read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ImHelper.ImEventType.values().length];
    /**
     * Assigned in the static block after the first table is filled.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[ImHelper.ImEventType.LOGIN.ordinal()] = 2;
        $EnumSwitchMapping$0[ImHelper.ImEventType.OFF_LINE.ordinal()] = 3;
        $EnumSwitchMapping$0[ImHelper.ImEventType.REVOKED.ordinal()] = 4;
        $EnumSwitchMapping$0[ImHelper.ImEventType.SIG_EXPIRE.ordinal()] = 5;
        $EnumSwitchMapping$1 = new int[CustomType.values().length];
        // Only share is mapped. Every other CustomType reads 0.
        $EnumSwitchMapping$1[CustomType.share.ordinal()] = 1;
    }
}
