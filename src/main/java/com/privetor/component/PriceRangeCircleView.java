/*
 * Draws a grey full ring, then an orange arc whose sweep is the percent text scaled to degrees,
 * then that text with a "%" sign centred inside. setPercent only stores the text, and nothing is
 * drawn until the view is invalidated.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows one cost's share of the yearly car cost: the filled arc is the share and the
 * percentage stands in the middle.
 */
public class PriceRangeCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept as text because it is printed exactly as given; the default "0" draws an empty arc and
     * "0%".
     */
    private String percent = "0";

    public PriceRangeCircleView(Context context) {
        super(context);
    }

    public PriceRangeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The share in whole percent, e.g. "25"; returns this view so the caller can redraw it. */
    public PriceRangeCircleView setPercent(String percent) {
        this.percent = percent;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        // Subtracting the stroke width keeps the ring inside the view, since a stroke is drawn
        // half outside the oval.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float value;
        // Clamped to 0–100 so the arc never wraps past a full turn. Text that is not a number
        // draws no arc but is still printed as it is.
        try {
            value = Math.max(0, Math.min(100, Float.parseFloat(percent)));
        } catch (NumberFormatException e) {
            value = 0;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FF6600"));
        // Starts at the top (-90°) and sweeps clockwise 3.6° per percent, so "25" gives a 90°
        // quarter ring.
        canvas.drawArc(oval, -90, value * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // the view's middle.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
    }
}
