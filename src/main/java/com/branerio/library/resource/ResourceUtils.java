/*
 * Rounds dp times screen density to the nearest pixel: 3 dp at density 1.5 gives 5 px.
 */
package com.branerio.library.resource;

import android.content.Context;

/**
 * Converts dp to pixels for the context's screen.
 */
public class ResourceUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
