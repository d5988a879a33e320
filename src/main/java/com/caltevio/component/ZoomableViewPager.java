/*
 * ViewPager whose touch interception catches an IllegalArgumentException thrown by the base
 * implementation and prints its stack trace.
 */
package com.caltevio.component;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZoomableViewPager extends ViewPager {
    public ZoomableViewPager(Context context) {
        super(context);
    }

    public ZoomableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a caught exception this stays false, so the pager does not take the gesture and
        // the event goes on to the child views.
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return intercept;
    }
}
