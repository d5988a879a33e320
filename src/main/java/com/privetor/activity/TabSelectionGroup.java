/*
 * Makes a set of tabs behave like radio buttons. Each added tab gets this group as its click
 * listener, and a click checks that tab, unchecks the rest and notifies the listener.
 */
package com.privetor.activity;

import android.view.View;

import com.privetor.component.SimpleTab;

import java.util.HashSet;

public class TabSelectionGroup implements View.OnClickListener {
    /**
     * A HashSet, so adding the same tab twice keeps one entry and iteration order is unspecified.
     */
    private HashSet<SimpleTab> tabs = new HashSet<>();
    private OnTabSelectedListener listener;
    private SimpleTab selectedTab;

    public TabSelectionGroup() {

    }

    public void addTab(SimpleTab tab) {
        tabs.add(tab);
        tab.setOnClickListener(this);
    }

    public SimpleTab getSelectedTab() {
        return selectedTab;
    }

    public void removeTab(SimpleTab tab) {
        tabs.remove(tab);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected tab is ignored, so the listener is not called again.
        if (selectedTab == v) return;
        for (SimpleTab tab : tabs) {
            if (v == tab) {
                selectedTab = tab;
                tab.setCheck(true);
                if (listener != null) listener.onTabSelected(tab);
            } else {
                tab.setCheck(false);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(SimpleTab tab);
    }
}
