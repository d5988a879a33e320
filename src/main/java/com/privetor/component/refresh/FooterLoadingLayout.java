/*
 * Builds a centred row with a 16 dp spinner and a small grey hint, and is both the FooterHandler
 * and the footer view it hands out. Each show method makes the whole footer visible and picks
 * whether the spinner shows before setting the text. Hiding uses INVISIBLE.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branerio.library.callback.FooterHandler;
import com.privetor.util.UiUtils;

/**
 * The default load-more footer of RefreshLayout: a spinner with "加载中..." while a page loads, and a
 * line at the end of the list. RefreshLayout calls showNoMore when the next page starts loading,
 * showError when the list has no more pages, and showLoading to clear the line.
 */
public class FooterLoadingLayout extends LinearLayout implements FooterHandler {
    /**
     * The footer starts hidden, through the constructor's call to hideFooter.
     */
    private final ProgressBar progressBar;
    private final TextView hintText;

    public FooterLoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int size = UiUtils.dipToPx(context, 16);
        addView(progressBar, new LayoutParams(size, size));
        hintText = new TextView(context);
        hintText.setTextColor(0xff999999);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8 dp gap between the spinner and the text.
        textParams.leftMargin = UiUtils.dipToPx(context, 8);
        addView(hintText, textParams);
        hideFooter();
    }

    @Override
    public void showLoading() {
        // Clears the line by hiding the whole footer.
        hideFooter();
    }

    @Override
    public View createFooterView(ViewGroup.LayoutParams layoutParams) {
        // Applies the layout params RefreshLayout passes and returns this same instance, so the
        // handler and the view on screen are one object.
        setLayoutParams(layoutParams);
        return this;
    }

    @Override
    public void showError() {
        setVisibility(VISIBLE);
        // Only the text shows here; GONE takes the spinner out of the row so the text centres
        // alone.
        progressBar.setVisibility(GONE);
        hintText.setText("没有更多了");
    }

    @Override
    public void showNoMore() {
        setVisibility(VISIBLE);
        // The spinner must be turned back on, because showError may have set it GONE.
        progressBar.setVisibility(VISIBLE);
        hintText.setText("加载中...");
    }

    @Override
    public void hideFooter() {
        // INVISIBLE keeps the footer's height, so the bottom of the list does not jump when the
        // line appears or disappears.
        setVisibility(INVISIBLE);
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
