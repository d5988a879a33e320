/*
 * Subtracts the 100 dp bottom bar, converted to pixels, from the given screen height and keeps the
 * result at zero or above.
 */
package com.privetor.util;

import android.content.Context;

/**
 * Size of the start-screen ad slot: the full screen width, and the screen height less the bottom
 * bar that holds the logo line (tv_bottom).
 */
public class AdSizeUtil {

    /** Height of the start screen's bottom logo bar. */
    private static final float BOTTOM_BAR_DP = 100f;

    /** screenHeight is the pixel height as text (SystemScreenBean); the result is text too. */
    public static String getAdHeight(Context context, String screenHeight) {
        int height = AppUtils.toIntLimit(screenHeight);
        // Math.max keeps the result at least "0". For example, if dipToPx gives 300, "1920" yields
        // "1620" and "200" yields "0".
        return String.valueOf(Math.max(0, height - UiUtils.dipToPx(context, BOTTOM_BAR_DP)));
    }
}
