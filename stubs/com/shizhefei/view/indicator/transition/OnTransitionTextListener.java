// Stand-in for the shizhefei indicator's tab text colouring (not served): the selected tab's
// text gets one colour, every other tab's text the other.
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    /** Takes colour resource ids and resolves them with the given context. */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = ContextCompat.getColor(context, selectColorId);
        unSelectColor = ContextCompat.getColor(context, unSelectColorId);
        return this;
    }

    /**
     * Switches colour outright; the library blends the two colours while the pager scrolls.
     */
    public void onTabSelected(View tab, boolean selected) {
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
        }
    }
}
