/*
 * Two lookup tables. CustomType share and revoke map to 1 and 2, and TIMElemType Text, Image,
 * Video, Sound and Custom map to 1 through 5; any other element type reads 0.
 */
package com.ralrevel.toc.module.im;

import com.branerio.imlib.model.CustomType;
import com.tencent.imsdk.TIMElemType;

/**
 * Enum switch mapping table
 */
public final class ImTypeEnumSwitch {
    public static final int[] CUSTOM_TYPE_CASES = new int[CustomType.values().length];
    public static final int[] ELEM_TYPE_CASES;

    static {
        CUSTOM_TYPE_CASES[CustomType.share.ordinal()] = 1;
        CUSTOM_TYPE_CASES[CustomType.revoke.ordinal()] = 2;
        ELEM_TYPE_CASES = new int[TIMElemType.values().length];
        ELEM_TYPE_CASES[TIMElemType.Text.ordinal()] = 1;
        ELEM_TYPE_CASES[TIMElemType.Image.ordinal()] = 2;
        ELEM_TYPE_CASES[TIMElemType.Video.ordinal()] = 3;
        ELEM_TYPE_CASES[TIMElemType.Sound.ordinal()] = 4;
        ELEM_TYPE_CASES[TIMElemType.Custom.ordinal()] = 5;
    }
}
