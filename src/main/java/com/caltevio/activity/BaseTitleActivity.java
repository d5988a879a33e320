/*
 * Gives each screen a built-in title bar: onCreate builds a vertical root holding one full-size
 * FrameLayout, whose first child is the bar, and setContentView(int) adds the screen's layout to
 * that FrameLayout with a top margin equal to the bar's height. Subclasses must call
 * super.onCreate before setContentView, since the container and bar are created there.
 * showProgressDialog creates one loading dialog on first use and reuses it.
 */
package com.caltevio.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.NoFragmentActivity;
import com.privetor.component.LoadingDialog;

/**
 * A screen with its own title bar over a content area: setContentView fills the content area
 * under the bar. A screen that wants the whole window removes titleBar from contentContainer's
 * parent (rootLayout holds both).
 */
public abstract class BaseTitleActivity extends NoFragmentActivity {

    protected Context context;
    protected LinearLayout rootLayout;
    protected TitleBar titleBar;
    protected FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        contentContainer = new FrameLayout(this);
        // The bar is the container's first child; content added later shares the container and is
        // pushed down only by its top margin, not by the bar.
        contentContainer.addView(titleBar);
        rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Calling super directly bypasses any subclass override of setContentView(View), so the
        // root goes straight to the window.
        super.setContentView(rootLayout);
    }

    /** Puts the layout under the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated against contentContainer but not attached, and the params below replace the
        // layout root's own, so its root width, height and margins are ignored and it always fills
        // the container.
        View content = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margin is applied only while the bar is still in the container; once a screen
        // removes the bar, new content starts at the top. At density 3.0 the margin is 144 px.
        if (titleBar.getParent() == contentContainer) {
            params.topMargin = titleBar.barHeight();
        }
        // Each call adds one more child and removes nothing, so calling it twice stacks two
        // layouts.
        contentContainer.addView(content, params);
    }

    protected void showProgressDialog(String message) {
        // One dialog per activity: created on first use, after which only its message changes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.showDialog();
    }

    /** The bar: a back button on the left, the title, and a text button on the right. */
    public static class TitleBar extends RelativeLayout {

        private final ImageButton leftButton;
        private final TextView titleView;
        private final Button rightButton;

        public TitleBar(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            // FrameLayout params because the bar sits in the FrameLayout container.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight()));
            leftButton = new ImageButton(context);
            leftButton.setImageResource(R.drawable.left_arrow);
            leftButton.setBackgroundColor(Color.TRANSPARENT);
            // INVISIBLE rather than GONE keeps the button's slot laid out; setup makes both
            // buttons visible.
            leftButton.setVisibility(INVISIBLE);
            LayoutParams left = new LayoutParams(barHeight(), barHeight());
            left.addRule(ALIGN_PARENT_LEFT);
            addView(leftButton, left);
            titleView = new TextView(context);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            LayoutParams center = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            center.addRule(CENTER_IN_PARENT);
            addView(titleView, center);
            rightButton = new Button(context);
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setVisibility(INVISIBLE);
            LayoutParams right = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight());
            right.addRule(ALIGN_PARENT_RIGHT);
            addView(rightButton, right);
        }

        int barHeight() {
            // 48 dp converted to pixels and truncated: density 2.625 gives 126, density 1.5 gives
            // 72.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        /** Shows the back and right buttons. */
        public void setup() {
            leftButton.setVisibility(VISIBLE);
            rightButton.setVisibility(VISIBLE);
        }

        public ImageButton getLeftButton() {
            return leftButton;
        }

        public Button getRightButton() {
            return rightButton;
        }
    }
}
