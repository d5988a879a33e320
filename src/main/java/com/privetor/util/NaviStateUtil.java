/*
 * Passes the NaviActivity class to AppManager.hasActivity and returns its answer unchanged.
 */
package com.privetor.util;

import com.privetor.activity.NaviActivity;

/**
 * Whether the home screen (NaviActivity) is already open, so callers don't stack a second one.
 */
public class NaviStateUtil {

    public static boolean isNaviActivityVisible() {
        return AppManager.hasActivity(NaviActivity.class);
    }
}
