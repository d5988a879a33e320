/*
 * Draws a bar chart on a Canvas from BarItem label/value text pairs, parsing each value into a
 * number at draw time. setBars only replaces the data: callers then call refresh to re-measure and
 * redraw, and playAnimation to animate a shared progress factor that onDraw multiplies into every
 * bar's height.
 */
package com.privetor.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar chart: one bar per item, its value above it and its label below. Bars are scaled
 * to the largest value and grow from the baseline when the animation plays.
 */
public class BarChartView extends View {
    private final List<BarItem> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long animationDuration = 800;
    /**
     * Height factor from 0 to 1 applied to all bars. It starts at 1, so bars are drawn at full
     * height when no animation has played, and it keeps the last value the animator set.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x3B, 0x8C, 0xF0));
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        textPaint.setTextSize(UiUtils.dipToPxFloat(context, 11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The items are copied into the view's own list, so later changes to the caller's list are not
     * seen; nothing is redrawn until refresh is called.
     */
    public void setBars(List<BarItem> list) {
        bars.clear();
        if (list != null) {
            bars.addAll(list);
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void setAnimationDuration(long time) {
        animationDuration = time;
    }

    /** Grows the bars from zero to full height over the animation duration. */
    public void playAnimation() {
        // Cancelling a running animator first keeps two animators from writing progress at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration is clamped to 0.
        animator.setDuration(Math.max(0, animationDuration));
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the screen width when the parent sets no limit, else the given size. Height is
        // the given size only under EXACTLY; under AT_MOST or UNSPECIFIED it is 180dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? UiUtils.getScreenWidth(getContext()) : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : UiUtils.dipToPx(getContext(), 180);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the animator so it no longer invalidates a view that has left the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        // max starts at 0, so when every value is zero, negative or unparseable, ratio is 0 and
        // all bars are flat.
        float max = 0;
        for (BarItem item : bars) {
            max = Math.max(max, item.getNumber());
        }
        float textHeight = textPaint.getTextSize();
        // 1.6 text heights are left above the bars for the value text and below them for the
        // label. Example: text size 33px, view 1080x540, four bars gives top 52.8, baseline 487.2,
        // slot 270 and bar width 121.5. Bar 1 is centred at x 405, and a value of 50 against a max
        // of 100 at progress 1 has its top at 487.2 - 434.4 * 0.5 = 270.
        float top = textHeight * 1.6f;
        float baseline = getHeight() - textHeight * 1.6f;
        float slot = (float) getWidth() / bars.size();
        float barWidth = slot * 0.45f;
        for (int i = 0; i < bars.size(); i++) {
            BarItem item = bars.get(i);
            float cx = slot * i + slot / 2;
            float ratio = max <= 0 ? 0 : item.getNumber() / max;
            float barTop = baseline - (baseline - top) * ratio * progress;
            canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, baseline, barPaint);
            canvas.drawText(item.getValue() == null ? "" : item.getValue(), cx, barTop - textHeight * 0.4f, textPaint);
            canvas.drawText(item.getLabel() == null ? "" : item.getLabel(), cx, baseline + textHeight * 1.2f, textPaint);
        }
    }

    /** One bar: its label and its value as text (a number, drawn as given). */
    public static class BarItem {
        private final String label;
        private final String value;

        public BarItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        /**
         * Unparseable or null text yields 0, because the NumberFormatException or
         * NullPointerException from Float.parseFloat is caught.
         */
        float getNumber() {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
