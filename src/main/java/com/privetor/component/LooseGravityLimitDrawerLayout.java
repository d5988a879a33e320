package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer layout of the selector screens: a DrawerLayout that can also toggle a drawer, with
 * the listener types the screens implement.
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

    /** Closes the drawer when it is open and opens it otherwise. */
    public void toggleDrawer(View drawerView) {
        if (isDrawerOpen(drawerView)) {
            closeDrawer(drawerView);
        } else {
            openDrawer(drawerView);
        }
    }
}
