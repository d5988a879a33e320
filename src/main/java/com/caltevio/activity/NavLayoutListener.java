/*
 * Hides the view with id rootBar whenever the root layout watcher reports a visibility change,
 * then shows it again 50 ms after the layout is reported ready.
 */
package com.caltevio.activity;

import android.os.Handler;
import android.view.View;

import com.caltevio.component.RootLayoutWatcher;

class NavLayoutListener implements RootLayoutWatcher.LayoutListener {

    final NaviActivity activity;

    NavLayoutListener(NaviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(int origin) {
        activity.findViewById(R.id.rootBar).setVisibility(View.GONE);
    }

    @Override
    public void onLayoutReady() {
        new Handler().postDelayed(
                () -> activity.findViewById(R.id.rootBar).setVisibility(View.VISIBLE), 50);
    }
}
