/*
 * Holds a reload view, an empty-data placeholder and the imported LineChartView stacked in one
 * frame, with exactly one visible at a time. It opens on the reload view, and setPrices shows
 * reload for null, the placeholder for an empty list, or hands a non-empty list to the chart and
 * shows it. getChart gives callers direct access to the chart for further settings.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caltevio.activity.R;

import java.util.List;
import com.privetor.component.LineChartView;

/**
 * 曲线图占位空布局
 */

public class NoItemLineChartView extends FrameLayout {

    private ViewGroup reloadView;//加载失败
    private View noItemView;//无数据
    private LineChartView chartView;//曲线图

    public NoItemLineChartView(Context context) {
        this(context, null);
    }

    public NoItemLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //加载错误样式
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);

        // Added first, so the placeholder and the chart added after it are drawn above it.
        addView(reloadView);

        //加载曲线为先
        noItemView = inflate(context, R.layout.chart_no, null);

        addView(noItemView);

        // The chart is built with this container's attributes.
        chartView = new LineChartView(getContext(), attrs);

        addView(chartView);

        showOnly(reloadView);
    }

    /**
     * 曲线图
     */
    public LineChartView getChart() {
        return chartView;
    }

    /**
     * 曲线图加载，数据
     */
    public void setPrices(List<LineChartView.ItemInfo> list) {
        if (list == null) {
            showOnly(reloadView);
        } else {
            if (list.size() == 0) {
                showOnly(noItemView);
            } else {
                showOnly(chartView);
                // Only a non-empty list reaches the chart; on null or empty input the chart keeps
                // its previous data while hidden.
                chartView.setPrices(list);
            }
        }

    }

    /**
     * 只用显示一个
     */
    private void showOnly(View view) {

        // Hidden children are INVISIBLE rather than GONE, so they keep their measured size in the
        // frame.
        if (reloadView == view) {
            reloadView.setVisibility(VISIBLE);
        } else {
            reloadView.setVisibility(INVISIBLE);
        }

        if (chartView == view) {
            chartView.setVisibility(VISIBLE);
        } else {
            chartView.setVisibility(INVISIBLE);
        }

        if (noItemView == view) {
            noItemView.setVisibility(VISIBLE);
        } else {
            noItemView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 重新加载点击书进
     */
    public void setReloadClick(OnClickListener onClickListener) {
        reloadView.setOnClickListener(onClickListener);
    }
}
