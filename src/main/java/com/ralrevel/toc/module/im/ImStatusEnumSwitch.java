package com.ralrevel.toc.module.im;

/**
 * Enum switch mapping table
 */
public final class ImStatusEnumSwitch {
    /**
     * Indexed by ordinal. Numbering differs from ImEnumSwitch, for example REVOKED is 3 here and 4
     * there.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ImHelper.ImEventType.values().length];

    static {
        $EnumSwitchMapping$0[ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[ImHelper.ImEventType.LOGIN.ordinal()] = 2;
        $EnumSwitchMapping$0[ImHelper.ImEventType.REVOKED.ordinal()] = 3;
        $EnumSwitchMapping$0[ImHelper.ImEventType.OFF_LINE.ordinal()] = 4;
        $EnumSwitchMapping$0[ImHelper.ImEventType.SIG_EXPIRE.ordinal()] = 5;
        $EnumSwitchMapping$0[ImHelper.ImEventType.CONNECTED.ordinal()] = 6;
        // Every ImEventType constant that is not listed reads 0.
        $EnumSwitchMapping$0[ImHelper.ImEventType.DIS_CONNECTED.ordinal()] = 7;
    }
}
