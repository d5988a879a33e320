/*
 * Toggles the window's full-screen flag for an activity and hands the location check to
 * LocationChecks; both methods are static and keep no state of their own.
 */
package com.privetor.util.statusbar;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.privetor.util.log.LocationChecks;

/**
 * Full-screen switching for landscape video, and the location-permission check of the map and
 * fuel screens.
 */
public class StatusBarUtils {

    /** Hides the status bar when fullScreen is true and shows it again otherwise. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns whatever LocationChecks.isLocationAvailable decides, unchanged; no permission is
     * requested here.
     */
    public static boolean hasLocationPermission(Context context) {
        return LocationChecks.isLocationAvailable(context);
    }
}
