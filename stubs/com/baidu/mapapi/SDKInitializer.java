// Stand-in for the Baidu map SDK (not available here): the SDK start-up; nothing to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    /**
     * Loads nothing, unlike the real SDK start-up.
     */
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
