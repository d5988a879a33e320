/*
 * Stacks three children, an empty-data placeholder, a bar chart and a reload view, and keeps
 * exactly one of them visible. It starts on the reload view; setBars then picks reload for null,
 * the placeholder for an empty list and the chart otherwise. The remaining methods pass refresh,
 * animation and release calls straight to the bar chart.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caltevio.activity.R;

import java.util.List;
import com.privetor.component.BarChartView;

/**
 * 柱状图==占位空布局
 */

public class NoItemBarChartView extends FrameLayout {

    private View noItemView;//空模块==同个页面展示
    private BarChartView chartView;//柱状图
    private ViewGroup reloadView;//加载错误

    public NoItemBarChartView(Context context) {
        this(context, null);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Children are added in this order, so the reload view is drawn on top of the chart and
        // the placeholder.
        super(context, attrs, defStyleAttr);

        //加载空页面
        noItemView = inflate(context, R.layout.chart_no, null);
        //加载状态
        addView(noItemView);
        //图表
        chartView = new BarChartView(getContext(), attrs);
        //加载图表
        addView(chartView);
        //系统错误
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);
        //系统错误加载
        addView(reloadView);
        // Until setBars is called, only the reload view shows.
        showOnly(reloadView);
    }

    /**
     * The others become INVISIBLE, not GONE, so they still take part in layout and keep their
     * size.
     */
    private void showOnly(View view) {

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
     * 系统错误，加载时间
     */
    public void setReloadClick(OnClickListener onClickListener) {
        reloadView.setOnClickListener(onClickListener);
    }

    /**
     * 柱状图==加载数据
     */
    public void setBars(List<BarChartView.BarItem> list) {
        if (list == null) {
            showOnly(reloadView);
        } else {
            if (list.size() == 0) {
                showOnly(noItemView);
            } else {
                // The chart is made visible before its bars are set and refreshed; for null or
                // empty lists the chart keeps whatever bars it had while hidden.
                showOnly(chartView);
                chartView.setBars(list);
                refreshChart();
            }
        }

    }

    /**
     * 柱状图，刷新
     */
    public void refreshChart() {

        chartView.refresh();
    }

    /**
     * 柱状图==渐变动画
     */
    public void setAnimationDuration(long time) {
        chartView.setAnimationDuration(time);
    }

    /**
     * 柱状图==动画===开始
     */
    public void playAnimation() {
        chartView.playAnimation();
    }

    /**
     * 柱状图，断开
     */
    public void release() {
        // Calls the chart's detach callback directly; the chart itself stays in this container.
        chartView.onDetachedFromWindow();
    }
}
