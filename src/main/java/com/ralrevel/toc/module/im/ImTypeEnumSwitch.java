package com.ralrevel.toc.module.im;

import com.branerio.imlib.model.CustomType;
import com.tencent.imsdk.TIMElemType;

/**
 * Enum switch mapping table
 */
public final class ImTypeEnumSwitch {
    /**
     * Indexed by ordinal. Constants that are not listed read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CustomType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[CustomType.share.ordinal()] = 1;
        $EnumSwitchMapping$0[CustomType.revoke.ordinal()] = 2;
        // Sized from TIMElemType values when the class loads.
        $EnumSwitchMapping$1 = new int[TIMElemType.values().length];
        $EnumSwitchMapping$1[TIMElemType.Text.ordinal()] = 1;
        $EnumSwitchMapping$1[TIMElemType.Image.ordinal()] = 2;
        $EnumSwitchMapping$1[TIMElemType.Video.ordinal()] = 3;
        $EnumSwitchMapping$1[TIMElemType.Sound.ordinal()] = 4;
        // Only these five element types get case numbers. Every other type reads 0.
        $EnumSwitchMapping$1[TIMElemType.Custom.ordinal()] = 5;
    }
}
