/*
 * DrawerLayout that lets more than one drawer share an edge: it hides the extra drawers' gravity
 * during the base measure pass, then measures them itself. It also adds toggleDrawer on top of
 * openDrawer and closeDrawer.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer layout of the selector screens: a DrawerLayout that can also toggle a drawer, with
 * the listener types the screens implement, and that takes more than one drawer along an edge
 * (series then models, cities then districts, each sliding in over the one before).
 */
public class LooseGravityLimitDrawerLayout extends DrawerLayout {

    /** Told of every drawer change: slide, open, close and state. */
    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    /** The same callbacks, as the city screens name them. */
    public interface DrawerStateListener extends DrawerLayout.DrawerListener {
    }

    public LooseGravityLimitDrawerLayout(Context context) {
        super(context);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * DrawerLayout measures one drawer per edge: a later drawer along an edge is measured with the
     * content in its pass, then again as a drawer, full height and short of the edge margin.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // edges collects the LEFT/RIGHT bits seen so far. A nonzero entry in gravities marks a
        // child whose gravity was cleared and must be restored.
        int edges = 0;
        int[] gravities = new int[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // Gravity is resolved against the layout direction, so START and END become LEFT or
            // RIGHT before the edge test.
            int edge = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection()) & (Gravity.LEFT | Gravity.RIGHT);
            // Only a non-GONE drawer on an edge already seen is cleared, and a GONE child still
            // marks its edge. Example: content, left drawer, left drawer makes edges go 0, LEFT,
            // LEFT, and only the third child is cleared.
            if (edge != 0 && getChildAt(i).getVisibility() != GONE && (edges & edge) != 0) {
                gravities[i] = lp.gravity;
                lp.gravity = Gravity.NO_GRAVITY;
            }
            edges |= edge;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 64dp margin in pixels, rounded; at density 3 it is 192px.
        int margin = (int) (64 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < getChildCount(); i++) {
            if (gravities[i] == 0) continue;
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The gravity is put back before the remeasure, so later layout and drawer handling
            // still see the child as a drawer.
            lp.gravity = gravities[i];
            child.measure(getChildMeasureSpec(widthMeasureSpec, margin + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
        }
    }

    /** Closes the drawer when it is open and opens it otherwise. */
    public void toggleDrawer(View drawerView) {
        if (isDrawerOpen(drawerView)) {
            closeDrawer(drawerView);
        } else {
            openDrawer(drawerView);
        }
    }
}
