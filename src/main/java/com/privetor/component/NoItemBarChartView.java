package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetor.activity.R;

import java.util.List;

/**
 * A bar chart with its two placeholder states: "no data" (chart_no) and "load failed, tap to
 * reload" (chart_reload). It starts in the reload state until data arrives.
 */
public class NoItemBarChartView extends FrameLayout {
    private final View noItemView;
    private final BarChartView chartView;
    private final ViewGroup reloadView;

    public NoItemBarChartView(Context context) {
        this(context, null);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noItemView = inflate(context, R.layout.chart_no, null);
        addView(noItemView);
        chartView = new BarChartView(getContext(), attrs);
        addView(chartView);
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);
        addView(reloadView);
        showOnly(reloadView);
    }

    /** INVISIBLE keeps every state's space, so the container does not resize between states. */
    private void showOnly(View view) {
        reloadView.setVisibility(reloadView == view ? VISIBLE : INVISIBLE);
        chartView.setVisibility(chartView == view ? VISIBLE : INVISIBLE);
        noItemView.setVisibility(noItemView == view ? VISIBLE : INVISIBLE);
    }

    public void setReloadClick(OnClickListener onClickListener) {
        reloadView.setOnClickListener(onClickListener);
    }

    /** null shows the reload state, an empty list the no-data state, otherwise the bars. */
    public void setItems(List<BarChartView.BarItem> list) {
        if (list == null) {
            showOnly(reloadView);
        } else if (list.isEmpty()) {
            showOnly(noItemView);
        } else {
            showOnly(chartView);
            chartView.setBars(list);
            refreshChart();
        }
    }

    public void setData(List<BarChartView.BarItem> list) {
        setItems(list);
    }

    public void setValues(List<BarChartView.BarItem> list) {
        setItems(list);
    }

    public void refreshChart() {
        chartView.refresh();
    }

    /** Refreshes the chart and measures this view at its current width, for getMeasuredHeight. */
    public void measureChart() {
        refreshChart();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** Sets how long the bars take to grow. */
    public void setAnimationDuration(long time) {
        chartView.setAnimationDuration(time);
    }

    public void animateDelayed(long time) {
        setAnimationDuration(time);
    }

    public void scheduleAnimation(long time) {
        setAnimationDuration(time);
    }

    public void setLastUpdateTime(long time) {
        setAnimationDuration(time);
    }

    /** Plays the growing animation. */
    public void startAnimation() {
        chartView.playAnimation();
    }
}
