/*
 * RangeSeekBar subclass that lets callers register a listener typed on FilterRangeSeekBar instead
 * of the base class.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range slider of the filter screens whose listener is told about this slider type.
 */
public class FilterRangeSeekBar extends RangeSeekBar {

    public interface OnRangeChangedListener {
        void onRangeChanged(FilterRangeSeekBar view, float min, float max);

        void onStartTrackingTouch(FilterRangeSeekBar view);

        void onStopTrackingTouch(FilterRangeSeekBar view);
    }

    public FilterRangeSeekBar(Context context) {
        super(context);
    }

    public FilterRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the given listener in a base-class listener that forwards each callback with this view
     * in place of the base-typed view argument. It replaces any listener set before, and a null
     * listener is not checked before it is called.
     */
    public void setOnRangeChangedListener(final OnRangeChangedListener listener) {
        setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                listener.onRangeChanged(FilterRangeSeekBar.this, min, max);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view) {
                listener.onStartTrackingTouch(FilterRangeSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view) {
                listener.onStopTrackingTouch(FilterRangeSeekBar.this);
            }
        });
    }
}
