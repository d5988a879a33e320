/*
 * Integer request-code constants, each named after its own value, so CODE_13 holds 13. The values
 * are distinct, so a result handler switching on them can tell one request from another.
 */
package com.privetor.activity;

public class RequestCodes {
    public static final int CODE_0 = 0;
    public static final int CODE_2 = 2;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_32 = 32;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_73 = 73;
    public static final int CODE_76 = 76;
    public static final int CODE_81 = 81;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_100 = 100;
    /**
     * Every value here stays below 65536, the limit androidx FragmentActivity places on request
     * codes passed to startActivityForResult.
     */
    public static final int CODE_1000 = 1000;

}
