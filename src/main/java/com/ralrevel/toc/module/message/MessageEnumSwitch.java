package com.ralrevel.toc.module.message;

/**
 * Enum switch mapping table
 */
public final class MessageEnumSwitch {
    /**
     * Indexed by ordinal. Only these three events get nonzero case numbers.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[com.ralrevel.toc.module.im.ImHelper.ImEventType.values().length];

    static {
        $EnumSwitchMapping$0[com.ralrevel.toc.module.im.ImHelper.ImEventType.ADD_NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[com.ralrevel.toc.module.im.ImHelper.ImEventType.OFF_LINE.ordinal()] = 2;
        $EnumSwitchMapping$0[com.ralrevel.toc.module.im.ImHelper.ImEventType.REVOKED.ordinal()] = 3;
    }
}
