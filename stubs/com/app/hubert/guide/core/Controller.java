// Stand-in for NewbieGuide's controller (com.app.hubert.guide is not served): lays each page's
// layout over the activity's content (the first page), and shows a labelled guide only the
// first time (remembered in SharedPreferences).
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private FrameLayout overlay;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        if (builder.pages.isEmpty()) return;
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (builder.label != null && prefs.getBoolean(builder.label, false)) return;
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        if (content == null) return;
        overlay = new FrameLayout(builder.activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.label != null) prefs.edit().putBoolean(builder.label, true).apply();
        showPage(0);
    }

    private void showPage(int index) {
        GuidePage page = builder.pages.get(index);
        overlay.removeAllViews();
        View view = page.getLayoutRes() == 0 ? new View(builder.activity)
                : LayoutInflater.from(builder.activity).inflate(page.getLayoutRes(), overlay, false);
        overlay.addView(view);
        overlay.setOnClickListener(page.isEverywhereCancelable() ? v -> remove() : null);
        overlay.setClickable(true);
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
        }
    }

    /** Takes the guide off the screen. */
    public void remove() {
        if (overlay == null) return;
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
        overlay = null;
    }
}
