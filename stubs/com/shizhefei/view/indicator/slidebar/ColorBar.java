// Stand-in for the shizhefei indicator's colour bar (not served): a bar of one colour and a
// height in pixels that the indicator draws under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

/**
 * Only holds colour and height; unlike the library's bar, draws nothing.
 */
public class ColorBar {
    private final int color;
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}
