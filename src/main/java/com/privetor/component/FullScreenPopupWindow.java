/*
 * Both showAsDropDown forms run fitBelow before the base class shows the popup, so any height
 * change applies to that showing.
 */
package com.privetor.component;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow for filter menus dropped below a bar. A match-parent height would cover the bar
 * too, so when shown as a drop-down it takes the screen height below the anchor instead.
 */
public class FullScreenPopupWindow extends PopupWindow {

    public FullScreenPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Runs only while the height is MATCH_PARENT. Once it is set to a real pixel count, later
     * showings keep that first result. Example: a screen height of 2340px with the anchor's
     * visible bottom at 300px gives a height of 2040px.
     */
    private void fitBelow(View anchor) {
        if (getHeight() != ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }
        Rect visible = new Rect();
        anchor.getGlobalVisibleRect(visible);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        setHeight(screenHeight - visible.bottom);
    }
}
