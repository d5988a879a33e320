package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetor.activity.R;

import java.util.List;

/**
 * A line chart with its two placeholder states: "no data" (chart_no) and "load failed, tap to
 * reload" (chart_reload). It starts in the reload state until prices arrive.
 */
public class NoItemLineChartView extends FrameLayout {
    private final ViewGroup reloadView;
    private final View noItemView;
    private final LineChartView chartView;

    public NoItemLineChartView(Context context) {
        this(context, null);
    }

    public NoItemLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** The container's attrs go to the chart, so LineChart attributes set on it reach the chart. */
    public NoItemLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);
        addView(reloadView);
        noItemView = inflate(context, R.layout.chart_no, null);
        addView(noItemView);
        chartView = new LineChartView(getContext(), attrs);
        addView(chartView);
        showOnly(reloadView);
    }

    public LineChartView getChart() {
        return chartView;
    }

    /** null shows the reload state, an empty list the no-data state, otherwise the chart. */
    public void setPrices(List<LineChartView.ItemInfo> list) {
        if (list == null) {
            showOnly(reloadView);
        } else if (list.isEmpty()) {
            showOnly(noItemView);
        } else {
            showOnly(chartView);
            chartView.setPrices(list);
        }
    }

    private void showOnly(View view) {
        reloadView.setVisibility(reloadView == view ? VISIBLE : INVISIBLE);
        chartView.setVisibility(chartView == view ? VISIBLE : INVISIBLE);
        noItemView.setVisibility(noItemView == view ? VISIBLE : INVISIBLE);
    }

    public void setReloadClick(OnClickListener onClickListener) {
        reloadView.setOnClickListener(onClickListener);
    }
}
