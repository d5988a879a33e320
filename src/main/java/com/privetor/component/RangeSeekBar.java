/*
 * Maps values to x positions between two thumb-radius insets, using the span [lowest, highest],
 * which only ever grows as setValue is called. Nothing is drawn and touches are ignored until the
 * first setValue gives the span. A touch down picks the nearer thumb. Every down, move and up then
 * moves that thumb to the touched value, clamped so the left thumb never passes the right. Each
 * change goes to the listener between the start and stop callbacks.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that picks a range. The slider spans every value it has been given
 * through setValue (the screens first give the full range), and the listener hears the start of
 * a drag, each move and the release.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max);

        void onStartTrackingTouch(RangeSeekBar view);

        void onStopTrackingTouch(RangeSeekBar view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * NaN marks that no range exists yet; onDraw and onTouchEvent test it before anything else.
     */
    private float lowest = Float.NaN;
    private float highest = Float.NaN;
    /**
     * Current thumb values in the same units as lowest and highest; setValue and moveTo both keep
     * left <= right.
     */
    private float left;
    private float right;
    /** 0 no thumb held, 1 the left one, 2 the right one. */
    private int dragging;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Puts the thumbs at min and max, widening the slider's span to hold both. */
    public void setValue(float min, float max) {
        lowest = Float.isNaN(lowest) ? min : Math.min(lowest, min);
        highest = Float.isNaN(highest) ? max : Math.max(highest, max);
        // Swapped arguments are accepted: setValue(80, 20) puts the thumbs at 20 and 80.
        left = Math.min(min, max);
        right = Math.max(min, max);
        invalidate();
    }

    /** The chosen range as {min, max}. */
    public float[] getCurrentRange() {
        return new float[]{left, right};
    }

    private float radius() {
        return 10 * density;
    }

    /**
     * Converts a value to an x inside [radius, width - radius] so a whole thumb fits at either
     * end. With width 220 px, radius 10 px and span 0–100, value 25 gives 10 + 0.25 * 200 = 60. A
     * zero span puts every value at the left inset.
     */
    private float toX(float value) {
        float span = highest - lowest;
        float width = getWidth() - 2 * radius();
        return radius() + (span <= 0 ? 0 : (value - lowest) / span * width);
    }

    /**
     * Inverse of toX, clamped to the span, so dragging past either end stops at lowest or highest.
     */
    private float toValue(float x) {
        float width = getWidth() - 2 * radius();
        float ratio = width <= 0 ? 0 : (x - radius()) / width;
        ratio = Math.max(0, Math.min(1, ratio));
        return lowest + ratio * (highest - lowest);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four thumb radii of height (40 dp) unless the parent fixes the height.
        int height = resolveSize((int) (4 * radius()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Float.isNaN(lowest)) {
            return;
        }
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(Color.parseColor("#FF6600"));
        canvas.drawLine(toX(left), cy, toX(right), cy, paint);
        for (float value : new float[]{left, right}) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(toX(value), cy, radius(), paint);
            paint.setColor(Color.parseColor("#FF6600"));
            canvas.drawCircle(toX(value), cy, radius() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || Float.isNaN(lowest)) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the thumb nearer the finger; a tie goes to the left one.
                dragging = Math.abs(event.getX() - toX(left)) <= Math.abs(event.getX() - toX(right)) ? 1 : 2;
                // When both thumbs sit on one value, the distance test would always pick the left
                // thumb. The side of the touch decides instead, so either thumb can be pulled out.
                if (left == right) {
                    dragging = value < left ? 1 : 2;
                }
                // Keeps scrolling parents from taking over the drag once it has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel still apply the last position before letting go, so the stop
                // callback sees the final range.
                moveTo(value);
                dragging = 0;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the held thumb, clamped against the other one; with no thumb held it neither redraws
     * nor reports.
     */
    private void moveTo(float value) {
        if (dragging == 1) {
            left = Math.min(value, right);
        } else if (dragging == 2) {
            right = Math.max(value, left);
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right);
        }
    }
}
