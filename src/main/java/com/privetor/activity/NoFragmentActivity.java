/*
 * Abstract base that adds title-bar helpers to BaseActivity. initTitleBar sets the title and icons
 * through setTitleBar and then binds icon1. The one-argument initTitle only changes the title text
 * and binds nothing.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Base of the single-page screens that host no fragments of their own. Adds the title-bar
 * helpers those screens call: the title text alone, or the title with the two icons where a
 * left icon closes the screen.
 */
public abstract class NoFragmentActivity extends BaseActivity {

    /** Title, left and right icons; the left icon (icon1) finishes the screen. */
    public void initTitleBar(String title, int leftIconResId, int rightIconResId) {
        setTitleBar(title, leftIconResId, rightIconResId);
        bindBack();
    }

    public void initTitleBar(int titleResId, int leftIconResId, int rightIconResId) {
        setTitleBar(titleResId, leftIconResId, rightIconResId);
        bindBack();
    }

    public void initTitle(String title, int leftIconResId, int rightIconResId) {
        initTitleBar(title, leftIconResId, rightIconResId);
    }

    /** Sets the title text only; the icons stay as the layout has them. */
    public void initTitle(String title) {
        setTitleText(title);
    }

    public void setTitleText(String title) {
        TextView tvTitle = (TextView) findViewById(butterknife.R.id.title);
        // A layout without a title view is skipped instead of crashing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setTitleRes(int titleResId) {
        setTitleText(getString(titleResId));
    }

    private void bindBack() {
        View icon1 = findViewById(com.caltevio.activity.R.id.icon1);
        // The icon must already be visible when this runs. The listener is set only at call time,
        // so a screen that shows icon1 later gets no back action from here.
        if (icon1 != null && icon1.getVisibility() == View.VISIBLE) {
            icon1.setOnClickListener(v -> finish());
        }
    }
}
